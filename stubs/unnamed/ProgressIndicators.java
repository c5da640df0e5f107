package unnamed;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/** Stand-in for Material's linear progress indicators, as a horizontal ProgressBar. */
public final class ProgressIndicators {
    private ProgressIndicators() {
    }

    public static void linear(NullaryAction progress, UiModifier modifier, long color, long trackColor, int strokeCap, float gapSize,
            Object drawStopIndicator, UiComposer composer, int changed) {
        ProgressBar bar = bar(composer, modifier, color, trackColor);
        bar.setIndeterminate(false);
        bar.setMax(1000);
        // Progress is read once, when composed, and rounded to thousandths; Material's indicator
        // reads it at each draw and honours strokeCap, gapSize and the stop indicator, all ignored
        // here.
        bar.setProgress(Math.round((Float) progress.invoke() * 1000));
    }

    public static void indeterminate(float gapSize, int strokeCap, int changed, long color, long trackColor, UiComposer composer, UiModifier modifier) {
        bar(composer, modifier, color, trackColor).setIndeterminate(true);
    }

    private static ProgressBar bar(UiComposer composer, UiModifier modifier, long color, long trackColor) {
        ProgressBar bar = new ProgressBar(composer.context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setProgressTintList(ColorStateList.valueOf(ColorValue.toArgb(color)));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(ColorValue.toArgb(trackColor)));
        modifier.applyTo(bar);
        composer.addView(bar);
        return bar;
    }
}
