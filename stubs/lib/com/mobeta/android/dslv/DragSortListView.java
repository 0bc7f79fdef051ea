package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Stands in for the DragSortListView library (not served): a ListView whose rows can be moved by
 * dragging them to another row, and removed, as its controller's touch handling decides. The
 * dragged row is not drawn floating; the move is reported on release.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Makes the view that follows the finger while dragging. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private boolean dragEnabled = true;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    /** Ends a drag of the row at from released over the row at to. */
    void drop(int from, int to) {
        if (floatViewManager != null) {
            // The library hands the floating view to onDestroyFloatView; this stub passes null.
            floatViewManager.onDestroyFloatView(null);
        }
        if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
            dropListener.drop(from, to);
        }
    }

    void remove(int which) {
        if (removeListener != null && which != INVALID_POSITION) {
            removeListener.remove(which);
        }
    }
}
