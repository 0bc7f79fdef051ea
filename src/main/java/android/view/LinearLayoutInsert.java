/*
 * Makes the single-argument addView insert at index 0, so adding A then B lays out B before A; the
 * other addView overloads keep normal ordering.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutInsert extends LinearLayout {

    public LinearLayoutInsert(Context context) {
        super(context);
    }

    public LinearLayoutInsert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutInsert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View v) {
        super.addView(v, 0);
    }
}
