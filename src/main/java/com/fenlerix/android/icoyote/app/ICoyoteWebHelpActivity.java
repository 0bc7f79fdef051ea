/*
 * Shows help content in a layout passed to the web view superclass, with a tutorial link that
 * opens the tutorial for a result. While resumed, the activity listens to the key event
 * controller: rotating scrolls the help by a third of its height, and a short enter closes the
 * screen.
 */
package com.fenlerix.android.icoyote.app;

import android.os.Bundle;
import android.view.ClickTextView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;

/**
 * Activity for displaying help.
 */
public class ICoyoteWebHelpActivity extends ICoyoteWebViewActivity implements KeyEventListener {

    private ScrollView scrollView;

    public ICoyoteWebHelpActivity() {
        super(R.layout.activity_webhelp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle tutorial link.
        ClickTextView tutorialLink = (ClickTextView) findViewById(R.id.tutorial_link);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        tutorialLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is passed; this class does not override onActivityResult.
                startActivityForResult(createTutorialIntent(ICoyoteWebHelpActivity.this), 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so actions reach the screen only
        // while it is in the foreground.
        MLKeyEventController.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        MLKeyEventController.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // DrabeFen key handling gets the event first. If it consumes the event, normal dispatch
        // is skipped.
        if(MLKeyEventController.getInstance().dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onAction(MLKeyEventController.MLAction mlAction) {
        switch (mlAction) {
            case MLActionRotateLeft:
                if (scrollView != null) {
                    // The scroll is a third of the view's height, using integer division: a height
                    // of 900 scrolls up 300 px, and 100 scrolls 33 px.
                    scrollView.smoothScrollBy(0, (scrollView.getHeight() / 3) * -1);
                }
                break;
            case MLActionRotateRight:
                if (scrollView != null) {
                    scrollView.smoothScrollBy(0, scrollView.getHeight() / 3);
                }
                break;
            case MLActionShortEnter:
                finish();
                break;
            default:
                break;
        }
        // Returns false for every action, whether handled or not.
        return false;
    }
}
