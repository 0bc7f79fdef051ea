package com.lordevia.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List moved through with the rotary keys: one row up or down, and a click on the row reached.
 */
public class ManualModeListView extends ListView {

    /**
     * Stays INVALID_POSITION until the first key move succeeds. After that, key moves follow this
     * field and no longer the checked row.
     */
    private int manualPosition = INVALID_POSITION;

    public ManualModeListView(Context context) {
        super(context);
    }

    public ManualModeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualModeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void selectPrevious() {
        moveTo(currentPosition() - 1);
    }

    /**
     * With no row reached or checked the position is -1, so the first next lands on row 0 and a
     * first previous (-2) does nothing.
     */
    public final void selectNext() {
        moveTo(currentPosition() + 1);
    }

    public final void clickSelected() {
        int position = currentPosition();
        if (getAdapter() == null || position < 0 || position >= getCount()) {
            return;
        }
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible one.
        View view = getChildAt(position - getFirstVisiblePosition());
        performItemClick(view, position, getItemIdAtPosition(position));
    }

    private int currentPosition() {
        // Before any key move the checked row, if any, is the starting point.
        return manualPosition != INVALID_POSITION ? manualPosition : getCheckedItemPosition();
    }

    private void moveTo(int position) {
        // A move past either end, or with no adapter, changes nothing, so the selection stops on
        // the first and last rows.
        if (getAdapter() == null || position < 0 || position >= getCount()) {
            return;
        }
        manualPosition = position;
        setSelection(position);
    }
}
