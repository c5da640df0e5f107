package unnamed;

/** The scope of a card's content: its children are laid out in a column. */
public final class ContentScope {
    public static final ContentScope INSTANCE = new ContentScope();

    private ContentScope() {
    }
}
