/*
 * Shows one message, read from the fragment arguments under "message", inside a themed frame, and
 * passes clicks on that frame and back-key presses to subclass hooks. On resume it starts an
 * optional auto-dismiss timer and registers a local broadcast receiver. On pause it cancels the
 * timer and unregisters the receiver. Dismissal comes from the timer, from hideMessage or from a
 * subclass. It cancels the timer, calls onHide, then hands the fragment to
 * CoyoteMessageViewer.removeMessage, which decides what is shown next and sets the displayed flag.
 */
package com.fenlerix.android.ui.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.ui.broadcast.MessageDisplayBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.MessageDisplayListener;
import com.fenlerix.android.ui.pages.CoyoteMessageViewer;
import com.fenlerix.app.message.Message;

import eu.rennorex.fragment.RennoRexFragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MessageDisplay<T extends Message> extends RennoRexFragment implements View.OnClickListener, MessageDisplayListener {

    /**
     * Non-null only between startDismissTimer and cancelDismissTimer; cancelDismissTimer relies on
     * null meaning nothing is scheduled.
     */
    private Timer dismissTimer;
    /**
     * Written by the viewer when it adds or removes this fragment; hideAllDisplays only hides
     * displays whose flag is true.
     */
    private boolean displayed;
    private FrameLayout contentFrame;
    private boolean paused = false;
    /**
     * Built with this fragment as its listener and registered only while resumed, so its callbacks
     * cannot reach a paused display.
     */
    private MessageDisplayBroadcastReceiver receiver = new MessageDisplayBroadcastReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message, null);
        contentFrame = (FrameLayout) view.findViewById(R.id.content_frame);
        contentFrame.setOnClickListener(this);
        contentFrame.setBackgroundColor(CoyoteApplication.getInstance()
                .getThemeManager().getColor("DialogBackgroundColor"));

        // Prise en charge du bouton back
        view.setFocusableInTouchMode(true);
        // The root view must hold focus for its OnKeyListener to get key events, which is why it
        // is first made focusable in touch mode.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                boolean handled = false;
                // Only the back key is consumed; any other key returns false and goes on to other
                // handlers.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        onBackPressed();
                        handled = true;
                        break;
                }
                return handled;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclass rendering is skipped when the arguments hold no message.
        if (getMessage() != null) {
            showMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules a fresh countdown of the full duration, because onPause cancels
        // the old one rather than pausing it.
        startDismissTimer();
        CustomLocalBroadcastManager.getInstance().registerReceiver(receiver,
                MessageDisplayBroadcastReceiver.createFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelDismissTimer();
        paused = true;

        CustomLocalBroadcastManager.getInstance().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        paused = false;
    }

    public final void startDismissTimer() {
        // The duration is in seconds and is scaled to the milliseconds Timer expects, so 5 gives
        // 5000 ms; a duration of 0 or less means the message never auto-dismisses.
        if (hasAutoDismiss() && getMessage().getDuration() > 0) {
            dismissTimer = new Timer();
            // The task runs on the Timer's own background thread, so dismiss and onHide run off
            // the UI thread; the viewer posts its fragment work to the UI thread.
            dismissTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    MessageDisplay.this.dismiss();
                }
            }, getMessage().getDuration() * 1000);
        }
    }

    public final void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public final boolean isDisplayed() {
        return displayed;
    }

    public final T getMessage() {
        // Unchecked cast: the stored Serializable must be a T. A missing key gives null, while a
        // fragment with no arguments at all throws here.
        return (T) getArguments().getSerializable("message");
    }

    public final boolean isBlocking2() {
        // A missing message counts as non-blocking.
        return getMessage() != null && getMessage().isBlocking();
    }

    protected final FrameLayout getContentFrame() {
        return contentFrame;
    }

    protected abstract void showMessage();

    @Override
    public void setArguments(Bundle bundle) {
        // Merges into any existing arguments instead of replacing them, so earlier keys survive
        // and keys also in the new bundle are overwritten.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putAll(bundle);
        super.setArguments(args);
    }

    public final void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            // A cancelled Timer cannot schedule again, so the field is cleared and the next
            // startDismissTimer builds a new one.
            dismissTimer.purge();
            dismissTimer = null;
        }
    }

    protected final void dismiss() {
        // The timer is cancelled first so a pending countdown cannot start a second dismissal
        // after this one.
        cancelDismissTimer();
        onHide();
        // Does nothing when no viewer is attached, and the fragment then stays on screen.
        CoyoteMessageViewer.removeMessage(this);
    }

    protected abstract void onHide();

    @Override
    public void onClick(final View view) {
        // Only the content frame is registered with this listener in onCreateView.
        switch (view.getId()) {
            case R.id.content_frame :
                onContentClick();
                break;
        }
    }

    protected abstract void onContentClick();

    protected abstract boolean hasAutoDismiss();

    /**
     * Default for subclasses that do not override it.
     */
    public boolean isBackgroundClickable() { return false; }

    public boolean isCloseable() { return false; }

    @Override
    public final void hideMessage() {
        // Takes the same path as the auto-dismiss timer.
        dismiss();
    }

    protected abstract void onBackPressed();
}
