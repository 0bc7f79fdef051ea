/*
 * Compound view that inflates view_page_chooser into itself. It shows a bold header label, a bold
 * choice label, a ViewPager, and left and right buttons that step through the pages. Both button
 * clicks and page swipes end in updateButtons, which disables the left button on the first page
 * and the right button on the last. Touches on the view are shifted and forwarded to the pager the
 * same way PagerContainer does, and clipping is turned off. setAdapter is what gives the buttons a
 * page count; until it is called, getItemCount returns 0.
 */
package com.fenlerix.android.n3.view.component;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;

public class ViewPageChooser extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private boolean isScrolling = false;

    private Point center = new Point();
    private Point lastTouch = new Point();

    private ViewPageChooserListener pageListener;

    public void setOnPageChangeListener(ViewPageChooserListener listener) {
        pageListener = listener;
    }

    public ViewPageChooser(Context context) {
        // Delegates to the two-argument constructor with null attributes.
        this(context, null);
    }

    private TextView headerView;
    private TextView choiceView;
    private View leftButton;
    private View rightButton;
    private ViewPager viewPager;

    public ViewPageChooser(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup rootView =  (ViewGroup) inflate(context, R.layout.view_page_chooser, this);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        headerView = (TextView) rootView.findViewById(R.id.header);
        choiceView = (TextView) rootView.findViewById(R.id.choice);
        leftButton = rootView.findViewById(R.id.button_left);
        rightButton = rootView.findViewById(R.id.button_right);

        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        headerView.setTypeface(null, Typeface.BOLD);
        choiceView.setTypeface(null, Typeface.BOLD);

        viewPager.setOnPageChangeListener(this);
        viewPager.setClipChildren(false);
        // Fully transparent ARGB color.
        viewPager.setBackgroundColor(0x00000000);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == leftButton || v == rightButton) {
            int pos = viewPager.getCurrentItem();
            // With no adapter, last is -1, so the right button never advances.
            int last = getItemCount() - 1;

            if(v == leftButton) {
                if(pos > 0) {
                    pos--;
                    viewPager.setCurrentItem(pos, true);
                }
            } else {
                if(pos < last) {
                    pos++;
                    viewPager.setCurrentItem(pos, true);
                }
            }

            // The buttons are refreshed even when pos did not change, for example a left click on
            // page 0.
            updateButtons(pos);
        }
    }

    /**
     * For example, with 3 pages: pos 0 disables left, pos 2 disables right, and pos 1 enables
     * both. With a single page, both buttons are disabled.
     */
    private void updateButtons(int pos) {
        leftButton.setEnabled(pos > 0);
        rightButton.setEnabled(pos < getItemCount() - 1);
    }

    @Override
    protected void onSizeChanged(int w,int h, int oldw, int oldh){
        center.x = w/2;
        center.y = h/2;
    }

    // Forwards touches to the pager, shifted so the touch-down point maps to the view's center
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = (int)ev.getX();
                lastTouch.y = (int)ev.getY();
                break;
        }

        // Same shift as PagerContainer: lastTouch is updated only on touch-down, so every event of
        // a gesture moves by the same offset.
        ev.offsetLocation(center.x - lastTouch.x,center.y - lastTouch.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Invalidates only while the pager reports a non-idle scroll state.
        if(isScrolling){
            invalidate();
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Keeps the buttons in step with swipes, not just with button clicks.
        updateButtons(position);
        if (pageListener != null) {
            final int id = getId();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        isScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            int pages = adapter.getCount();
            // Keeps every page alive offscreen; for example, 5 pages give a limit of 5. The
            // buttons are then reset on the assumption that the pager shows page 0.
            viewPager.setOffscreenPageLimit(pages);
            updateButtons(0);
        }
    }

    private int getItemCount() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A missing adapter counts as 0 pages.
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setTextHeader(CharSequence text) {
        headerView.setText(text);
    }

    public void setTextChoice(CharSequence text) {
        choiceView.setText(text);
    }

    public void setViewPagerId(int id) {
        if(viewPager != null) {
            viewPager.setId(id);
        }
    }
}
