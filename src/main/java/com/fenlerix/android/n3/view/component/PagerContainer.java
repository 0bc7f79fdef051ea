/*
 * Wraps a ViewPager, which must be its first child, so that pages drawn outside the pager's bounds
 * stay visible and respond to touch. Clipping is turned off, and every touch on the container is
 * shifted and handed to the pager. The container also listens for the pager's page changes,
 * redraws itself while a scroll is in progress, and forwards each callback to an optional external
 * listener.
 */
package com.fenlerix.android.n3.view.component;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    boolean isScrolling = false;

    private Point center = new Point();

    private Point lastTouch = new Point();

    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener;

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        try{
            // Any failure here, whether a missing child or a first child that is not a ViewPager,
            // is rethrown as an IllegalStateException.
            viewPager = (ViewPager)getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        }catch(Exception e){
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    protected void onSizeChanged(int w,int h, int oldw, int oldh){
        center.x = w/2;
        center.y = h/2;
    }

    // Forwards touches to the pager, shifted so the touch-down point maps to the container's center
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = (int)ev.getX();
                lastTouch.y = (int)ev.getY();
                break;
        }

        // lastTouch changes only on ACTION_DOWN, so the whole gesture keeps the same shift. For
        // example, a 400x200 container has its center at (200,100); a touch-down at (50,100)
        // shifts that event and every later event of the gesture by (150,0).
        ev.offsetLocation(center.x - lastTouch.x,center.y - lastTouch.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(isScrolling){
            invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Any non-idle state, dragging or settling, counts as scrolling; onPageScrolled uses this
        // flag to decide whether to invalidate.
        isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
