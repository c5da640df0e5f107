package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Stand-in for Material's Button, as an android.widget.Button. */
public final class Buttons {
    private Buttons() {
    }

    /** The content's text becomes the button's word; colours follow the enabled state. */
    public static void button(NullaryAction onClick, UiModifier modifier, boolean enabled, ShapeSpec shape, ButtonColorSet colors,
            ButtonElevation elevation, Object border, Object contentPadding, SuspendFunction3 content, UiComposer composer,
            int changed, int changed1) {
        UiNode label = new UiNode();
        composer.pushNode(label);
        content.invoke(null, composer, 0);
        composer.popNode();
        // Only TextView text survives; Material's Button shows any content, icons included.
        StringBuilder text = new StringBuilder();
        for (View child : label.children) {
            if (child instanceof TextView) {
                text.append(((TextView) child).getText());
            }
        }
        // Elevation, border and contentPadding are ignored; Material's Button applies them.
        Button button = new Button(composer.context);
        button.setText(text);
        button.setAllCaps(false);
        button.setEnabled(enabled);
        button.setTextColor(ColorValue.toArgb(enabled ? colors.contentColor : colors.disabledContentColor));
        GradientDrawable background = new GradientDrawable();
        shape.applyTo(background, composer.context.getResources().getDisplayMetrics().density);
        background.setColor(ColorValue.toArgb(enabled ? colors.containerColor : colors.disabledContainerColor));
        button.setBackground(background);
        button.setOnClickListener(view -> onClick.invoke());
        modifier.applyTo(button);
        composer.addView(button);
    }
}
