/*
 * Placement lambda for a status label layout. It places precomputed placeables at stored x
 * positions and at y positions shifted by offsetY and rounded to whole pixels. The optional top
 * placeable is centred, the label is placed only while shown or animating, and the text and
 * support placeables are always placed.
 */
package unnamed;

public final class StatusLabelDrawer extends LambdaBase implements UnaryFunction {

    public final LayoutPlaceable topPlaceable;
    public final boolean showLabel;
    public final float labelProgress;
    public final LayoutPlaceable labelPlaceable;
    /**
     * Horizontal position in pixels, used as given.
     */
    public final int labelX;
    /**
     * Vertical position before offsetY is added.
     */
    public final float labelY;
    /**
     * Shared vertical shift added to every placeable's y.
     */
    public final float offsetY;
    public final LayoutPlaceable textPlaceable;
    public final int textX;
    public final float textY;
    public final LayoutPlaceable supportPlaceable;
    public final int supportX;
    public final float supportY;
    /**
     * Width used to centre the top placeable.
     */
    public final int totalWidth;
    public final DensityScope density;

    public StatusLabelDrawer(LayoutPlaceable topPlaceable, boolean showLabel, float labelProgress, LayoutPlaceable labelPlaceable, int labelX, float labelY, float offsetY, LayoutPlaceable textPlaceable, int textX, float textY, LayoutPlaceable supportPlaceable, int supportX, float supportY, int totalWidth, DensityScope density) {
        super(1);
        this.topPlaceable = topPlaceable;
        this.showLabel = showLabel;
        this.labelProgress = labelProgress;
        this.labelPlaceable = labelPlaceable;
        this.labelX = labelX;
        this.labelY = labelY;
        this.offsetY = offsetY;
        this.textPlaceable = textPlaceable;
        this.textX = textX;
        this.textY = textY;
        this.supportPlaceable = supportPlaceable;
        this.supportX = supportX;
        this.supportY = supportY;
        this.totalWidth = totalWidth;
        this.density = density;
    }

    @Override // unnamed.UnaryFunction
    public final Object invoke(Object obj) {
        PlaceScope scope = (PlaceScope) obj;
        float textTop = this.textY;
        float offset = this.offsetY;
        LayoutPlaceable top = this.topPlaceable;
        if (top != null) {
            // The top placeable is centred and sits 4 dp above the text, converted with density.
            // For example, a totalWidth of 200 and a width of 50 give x 75.
            PlaceScope.place(scope, top, (this.totalWidth - top.width) / 2, MathUtils.roundToInt((textTop - this.density.toPx(4.0f)) + offset));
        }
        // A non-zero labelProgress keeps the label placed while it animates, even after showLabel
        // turns false.
        if (this.showLabel || this.labelProgress != 0.0f) {
            PlaceScope.place(scope, this.labelPlaceable, this.labelX, MathUtils.roundToInt(this.labelY + offset));
        }
        PlaceScope.place(scope, this.textPlaceable, this.textX, MathUtils.roundToInt(textTop + offset));
        PlaceScope.place(scope, this.supportPlaceable, this.supportX, MathUtils.roundToInt(this.supportY + offset));
        return UnitValue.INSTANCE;
    }
}
