/*
 * Scrolls overflowing text up and down on its own: when the lines are taller than the view, a
 * Timer ticking every 100 ms after a 3-second delay posts one-pixel scrolls to the UI thread,
 * pausing 3 seconds at each end before reversing. Attaching to a window and setScrollableText
 * start the cycle, a finger down stops it and lifting restarts it, and detaching cancels it.
 */
package android.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollTextView extends N3TextView {
    private Timer timer;
    /**
     * Direction flag written by the timer thread and reset to true by each startScrolling call.
     */
    boolean scrollDown = true;

    public AutoScrollTextView(Context context) {
        super(context);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void finalize() throws Throwable {
        cancelTimer();
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer's task holds this view, so finalize would never run while the timer does.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Safe to call repeatedly; the field is nulled because a cancelled Timer cannot schedule
     * again, so startScrolling must build a new one.
     */
    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    private final void init() {
        setMovementMethod(ScrollingMovementMethod.getInstance());
        // Capping the view at 10 lines is what lets longer text overflow and trigger scrolling.
        setMaxLines(10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; other actions leave the timer as it is.
        switch (event.getAction()) {
            case 0:
                cancelTimer();
                break;
            case 1:
                startScrolling();
                break;
        }
        return super.onTouchEvent(event);
    }

    public final void setScrollableText(CharSequence text) {
        super.setText(text);
        startScrolling();
    }

    private void startScrolling() {
        // Content height is estimated as line height times line count; for example 12 lines of 20
        // px give 240 px, which in a 200 px view leaves 40 px of scroll range.
        final int height = getHeight();
        final int lineHeight = getLineHeight();
        final int lineCount = getLineCount();
        this.scrollDown = true;
        if (height < lineHeight * lineCount) {
            cancelTimer();
            // Timer.schedule with a period is fixed-delay, so the 3-second sleeps inside run push
            // back the next tick instead of queuing ticks.
            this.timer = new Timer();
            // Scrolls one pixel at a time, pausing 3 seconds before reversing at either end
            this.timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    if (AutoScrollTextView.this.getLayout() != null) {
                        int scrollY = AutoScrollTextView.this.getScrollY();
                        // With a 40 px range, scrolling down continues until scrollY reaches 41,
                        // then this branch pauses, flips to up and steps -1 until scrollY is 0;
                        // the fall-through path then pauses again and flips back to down.
                        if ((scrollY > (lineHeight * lineCount) - height || !AutoScrollTextView.this.scrollDown) && (AutoScrollTextView.this.scrollDown || scrollY > 0)) {
                            if (AutoScrollTextView.this.scrollDown) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            AutoScrollTextView.this.scrollDown = false;
                            scrollOnUiThread(-1);
                            return;
                        }
                        if (!AutoScrollTextView.this.scrollDown) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                        AutoScrollTextView.this.scrollDown = true;
                        scrollOnUiThread(1);
                    }
                }
            }, 3000, 100);
            return;
        }
        // Text that fits needs no timer, so any running one is stopped and the view returns to the
        // top.
        cancelTimer();
        setScrollY(0);
    }

    /** The timer ticks on its own thread; the view is only scrolled on the UI thread. */
    private void scrollOnUiThread(final int y) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollBy(0, y);
            }
        });
    }
}
