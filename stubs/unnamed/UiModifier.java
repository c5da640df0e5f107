package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Compose UI's Modifier: a chain of elements, each adding to a view's size, padding,
 * background, clip or scale when the chain is applied to the view.
 */
public class UiModifier {
    private final UiModifier previous;

    protected UiModifier(UiModifier previous) {
        this.previous = previous;
    }

    /** What the chain sets on a view; sizes in pixels. */
    public static final class Style {
        public final float density;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public Integer padding;
        public Long color;
        public BrushValue brush;
        public ShapeSpec shape = Shapes.RECTANGLE;
        public ShapeSpec clip;
        public float scale = 1.0f;

        Style(float density) {
            this.density = density;
        }

        public int px(float dp) {
            return Math.round(dp * density);
        }
    }

    protected void contribute(Style style) {
    }

    private void collect(Style style) {
        if (previous != null) {
            previous.collect(style);
        }
        contribute(style);
    }

    public final void applyTo(View view) {
        Style style = new Style(view.getResources().getDisplayMetrics().density);
        collect(style);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(style.width, style.height));
        if (style.padding != null) {
            view.setPadding(style.padding, style.padding, style.padding, style.padding);
        }
        // The background always fills the whole view, whatever its place in the chain; in Compose,
        // a background after padding draws only inside that padding.
        if (style.color != null || style.brush != null) {
            GradientDrawable drawable = new GradientDrawable();
            (style.clip != null ? style.clip : style.shape).applyTo(drawable, style.density);
            if (style.brush != null) {
                drawable.setColors(new int[] {ColorValue.toArgb(style.brush.startColor), ColorValue.toArgb(style.brush.endColor)});
            } else {
                drawable.setColor(ColorValue.toArgb(style.color));
            }
            view.setBackground(drawable);
        }
        // The clip follows the background drawable's outline, so with no colour or brush it cuts
        // only to the view's bounds; Compose clips to the shape in any case.
        view.setClipToOutline(style.clip != null);
        view.setScaleX(style.scale);
        view.setScaleY(style.scale);
    }

    /** A fixed width and height in dp; a negative width leaves the width as it is. */
    public static UiModifier sized(UiModifier modifier, float widthDp, float heightDp) {
        return new UiModifier(modifier) {
            @Override
            protected void contribute(Style style) {
                if (widthDp >= 0) {
                    // Here the last size in the chain wins; in Compose the first size limits the
                    // later ones.
                    style.width = style.px(widthDp);
                }
                style.height = style.px(heightDp);
            }
        };
    }

    public static UiModifier padding(UiModifier modifier, float dp) {
        return new UiModifier(modifier) {
            @Override
            protected void contribute(Style style) {
                // A later padding replaces an earlier one, while in Compose each padding adds to
                // those before it.
                style.padding = style.px(dp);
            }
        };
    }

    public static UiModifier background(UiModifier modifier, Long color, BrushValue brush, ShapeSpec shape) {
        return new UiModifier(modifier) {
            @Override
            protected void contribute(Style style) {
                style.color = color;
                style.brush = brush;
                style.shape = shape;
            }
        };
    }

    public static UiModifier clip(UiModifier modifier, ShapeSpec shape) {
        return new UiModifier(modifier) {
            @Override
            protected void contribute(Style style) {
                style.clip = shape;
            }
        };
    }

    public static UiModifier scale(UiModifier modifier, float scale) {
        return new UiModifier(modifier) {
            @Override
            protected void contribute(Style style) {
                style.scale = scale;
            }
        };
    }
}
