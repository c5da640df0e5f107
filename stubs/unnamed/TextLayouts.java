package unnamed;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for Compose's Text: a centred TextView. An unspecified colour keeps the view's own. */
public final class TextLayouts {
    private TextLayouts() {
    }

    public static void text(String text, UiModifier modifier, long color, long fontSize, FontWeightSpec fontWeight, long letterSpacing,
            Object fontFamily, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines, TextStyleSpec style,
            UiComposer composer, int changed, int changed1, int defaults) {
        TextView view = new TextView(composer.context);
        view.setText(text);
        // Text is always centred and sized from style alone, while Compose's Text starts at the
        // start edge and honours fontSize, maxLines, overflow and softWrap, all ignored here.
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.sizeSp);
        if (color != ColorValue.UNSPECIFIED) {
            view.setTextColor(ColorValue.toArgb(color));
        }
        if (fontWeight != null && fontWeight.weight >= 600) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        (modifier != null ? modifier : EmptyModifier.INSTANCE).applyTo(view);
        composer.addView(view);
    }
}
