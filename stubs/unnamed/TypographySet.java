package unnamed;

/** Stand-in for Material's Typography: the styles the card reads. */
public final class TypographySet {
    public final TextStyleSpec titleStyle;
    public final TextStyleSpec bodyStyle;

    public TypographySet(TextStyleSpec titleStyle, TextStyleSpec bodyStyle) {
        this.titleStyle = titleStyle;
        this.bodyStyle = bodyStyle;
    }
}
