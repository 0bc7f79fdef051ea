package com.mobeta.android.dslv;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stands in for the DragSortListView library's controller (not served): it turns touches on the
 * list into drags. A drag starts on the row touched (at once, or after a long press) and ends where
 * the finger is lifted; with removal enabled, a drag that leaves the list sideways removes the row.
 * The setters keep the short names the app calls them by.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView list;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private boolean dragOnDown;
    private boolean removeBySideways;
    private int floatBackgroundColor = Color.BLACK;
    private int dragFrom = DragSortListView.INVALID_POSITION;
    private long downTime;

    public DragSortController(DragSortListView list) {
        this.list = list;
    }

    /** Drags start only after a long press. */
    public void c() {
        dragOnDown = false;
    }

    /** Removal is by a sideways drag. */
    public void d() {
        removeBySideways = true;
    }

    public void b(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }

    public void a(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    /** Drags start as soon as a row is touched. */
    public void a() {
        dragOnDown = true;
    }

    /** Removal is by tapping the row while dragging is on; cancels removal by a sideways drag. */
    public void b() {
        removeBySideways = false;
    }

    /** Background colour of the floating row. */
    public void b(int color) {
        floatBackgroundColor = color;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!list.isDragEnabled()) {
            return false;
        }
        int position = list.pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position;
                downTime = event.getEventTime();
                return false;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                dragFrom = DragSortListView.INVALID_POSITION;
                boolean started = dragOnDown || event.getEventTime() - downTime >= 500;
                if (from == DragSortListView.INVALID_POSITION || !started) {
                    return false;
                }
                if (removeEnabled && removeBySideways && (event.getX() < 0 || event.getX() > list.getWidth())) {
                    list.remove(from);
                    return true;
                }
                if (removeEnabled && !removeBySideways && position == from) {
                    list.remove(from);
                    return true;
                }
                if (sortEnabled && position != DragSortListView.INVALID_POSITION && position != from) {
                    list.drop(from, position);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = DragSortListView.INVALID_POSITION;
                return false;
            default:
                return false;
        }
    }

    @Override
    public View onCreateFloatView(int position) {
        // The library's float view shows a snapshot of the row; this one is an empty ImageView
        // with only the background colour.
        ImageView floatView = new ImageView(list.getContext());
        floatView.setBackgroundColor(floatBackgroundColor);
        return floatView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
