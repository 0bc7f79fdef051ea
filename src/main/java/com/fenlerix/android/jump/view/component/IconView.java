/*
 * Image view that shows its enabled state by swapping between two state-list drawables. setEnabled
 * always leaves the view enabled at the framework level. Passing false picks the disable drawable
 * if one is set; otherwise the enable drawable is used.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IconView extends ImageView {

    private StateListDrawable stateListDrawableEnable = null;
    private StateListDrawable stateListDrawableDisable = null;

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(true);

        // With no disable drawable, false falls back to the enable drawable; with neither drawable
        // set, the image stays as it is.
        if (!enabled && stateListDrawableDisable != null) {
            setImageDrawable(stateListDrawableDisable);
        } else if (stateListDrawableEnable != null) {
            setImageDrawable(stateListDrawableEnable);
        }
    }

    public void setEnableDrawable(StateListDrawable stateListDrawable) {
        stateListDrawableEnable = stateListDrawable;
    }

    public void setDisableDrawable(StateListDrawable stateListDrawable) {
        stateListDrawableDisable = stateListDrawable;
    }


}
