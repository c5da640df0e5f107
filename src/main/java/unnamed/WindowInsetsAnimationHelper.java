/*
 * Installs or removes a window insets animation callback on a view. From API 30 it uses the
 * platform callback through an adapter. Below that, it stores an InsetsApplyListener in a view tag
 * and sets it as the apply-insets listener.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.deatrg.dnsfilter.R;

public abstract class WindowInsetsAnimationHelper {

    public static final int UNSET = 0;

    public static void setCallback(View view, InsetsAnimationCallback callback) {
        InsetsApplyListener listener;
        if (Build.VERSION.SDK_INT >= 30) {
            view.setWindowInsetsAnimationCallback(callback != null ? new Api30InsetsCallback(callback) : null);
            return;
        }
        // If another apply-insets listener is tagged on the view, the view's listener is left
        // unchanged and only the callback tag is updated.
        Object tag = view.getTag(R.id.tag_on_apply_window_listener);
        if (callback == null) {
            // Clearing the callback removes the tag; with no other listener tagged, the apply
            // listener is also cleared.
            view.setTag(R.id.tag_window_insets_animation_callback, null);
            if (tag != null) {
                return;
            } else {
                listener = null;
            }
        } else {
            listener = new InsetsApplyListener(view, callback);
            view.setTag(R.id.tag_window_insets_animation_callback, listener);
            if (tag != null) {
                return;
            }
        }
        view.setOnApplyWindowInsetsListener(listener);
    }
}
