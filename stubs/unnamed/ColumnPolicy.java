package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Stand-in for a Column's measure policy: a vertical linear layout. */
public final class ColumnPolicy extends LayoutPolicy {
    public ColumnPolicy(int gravity) {
        super(gravity);
    }

    @Override
    ViewGroup createGroup(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(gravity);
        return column;
    }

    @Override
    ViewGroup.LayoutParams childParams(ViewGroup.LayoutParams params) {
        return new LinearLayout.LayoutParams(params.width, params.height);
    }
}
