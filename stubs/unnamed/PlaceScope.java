package unnamed;

/** Stand-in for Compose's Placeable.PlacementScope: places a view at x, y within its parent. */
public final class PlaceScope {
    public static void place(PlaceScope scope, LayoutPlaceable placeable, int x, int y) {
        placeable.view.layout(x, y, x + placeable.width, y + placeable.height);
    }
}
