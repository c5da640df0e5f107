package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Compose's layout node: its policy, modifier and children become one view group. */
public final class UiNode {
    LayoutPolicy policy = BoxLayouts.measurePolicy(StructuralEquality.TOP_START, false);
    UiModifier modifier = EmptyModifier.INSTANCE;
    final List<View> children = new ArrayList<>();

    View build(Context context) {
        ViewGroup group = policy.createGroup(context);
        for (View child : children) {
            group.addView(child, policy.childParams(child.getLayoutParams()));
        }
        modifier.applyTo(group);
        return group;
    }
}
