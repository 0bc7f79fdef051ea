/*
 * Wraps Dialog so the controller's key actions can move focus among its buttons and click them.
 * The dialog handles show and dismiss itself: it registers with MLKeyEventController while showing
 * and unregisters on dismiss. Callers' show, dismiss and key listeners are kept in separate fields
 * and called after that work. The builder installs the base layout through setBaseContentView, and
 * caller content goes into a frame inside that layout.
 */
package com.fenlerix.android.drabefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;

/**
 * Dialog for DrabeFen use: key actions from MLKeyEventController move focus between the buttons
 * and click the focused one.
 */
public final class MLAlertDialog extends Dialog
  implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, DialogInterface.OnShowListener, KeyEventListener
{
  /**
   * Navigation order of the buttons, left to right: negative, neutral, positive.
   */
  private static final int[] buttonIds = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };

  private DialogInterface.OnDismissListener dismissListener = null;
  private DialogInterface.OnShowListener showListener = null;
  private DialogInterface.OnKeyListener keyListener = null;
  private KeyEventListener keyEventHandler = null;
  /**
   * Index into buttonIds of the focused button. MIN_VALUE means no button has focus yet: Enter
   * then does nothing, and Left or Right starts from index 0.
   */
  private int focusedButtonIndex = Integer.MIN_VALUE;

  /**
   * Private; the public byte constructor delegates here. The dialog takes the base class's dismiss
   * and show slots itself, so the overrides below cannot displace it.
   */
  private MLAlertDialog(Context context) {
    super(context, R.style.MlDialog);
    setCancelable(true);
    setOnCancelListener(null);
    // It must be requested before any content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (ICoyoteNewApplication.getInstance().isDrabeFenConnected()) {
    	//update do dialog layout for mappled screen
      Window window = getWindow();
      // Full screen, so the dialog covers the mirrored screen.
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // FORCE_NOT_FULLSCREEN overrides FULLSCREEN, so it is cleared for the added flag to take
      // effect.
      window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    super.setOnDismissListener(this);
    super.setOnShowListener(this);
    
  }

  /**
   * The byte argument is ignored.
   */
  public MLAlertDialog(Context context, byte unused)
  {
    this(context);
  }

  // sets the dialog's own layout, bypassing the content-view override below
  final void setBaseContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
  }

  /**
   * Replaces whatever the alert_dialog_content_view frame holds. If the base layout is not set yet
   * or lacks that frame, the call does nothing.
   */
  public final void setContentView(View view, ViewGroup.LayoutParams layoutParams)
  {
    FrameLayout contentFrame = (FrameLayout)findViewById(R.id.alert_dialog_content_view);
    if (contentFrame != null)
    {
      // A view that still has a parent cannot be added elsewhere, so it is detached first.
      ViewParent parent = view.getParent();
      if ((parent != null) && ((parent instanceof ViewGroup)))
        ((ViewGroup)parent).removeView(view);
      contentFrame.removeAllViews();
      contentFrame.addView(view, layoutParams);
    }
  }

  public final void setContentView(View view)
  {
    setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  public final void setContentView(int layoutResId)
  {
    // Inflating with a null root drops the root's XML layout params, so the view is stretched to
    // fill the frame instead.
    setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, null, false));
  }

  public final void setOnDismissListener(DialogInterface.OnDismissListener listener)
  {
    // Only stored; onDismiss forwards to it after removing key handling, so a dismissed dialog
    // stops reacting to actions.
    this.dismissListener = listener;
  }

  public final void setOnShowListener(DialogInterface.OnShowListener listener)
  {
    this.showListener = listener;
  }

  public final void onDismiss(DialogInterface dialog)
  {
    super.setOnKeyListener(null);
    MLKeyEventController.getInstance().removeListener(this);
    if (this.dismissListener != null)
      this.dismissListener.onDismiss(dialog);
  }

  public final void setOnKeyListener(DialogInterface.OnKeyListener listener)
  {
    this.keyListener = listener;
  }

  public final void onShow(DialogInterface dialog)
  {
    // The dialog is the base key listener while shown; the caller's listener is kept in
    // keyListener.
    super.setOnKeyListener(this);
    MLKeyEventController.getInstance().addListener(this);
    if (this.showListener != null)
      this.showListener.onShow(dialog);
  }

  @Override
  public final boolean onAction(MLKeyEventController.MLAction action)
  {
    // A handler from setKeyEventHandler gets each action first. Default navigation runs only when
    // there is no handler or it returns false.
    if ((this.keyEventHandler == null) || (!this.keyEventHandler.onAction(action))) {
  	switch (action) {
    
    case MLActionShortLeft:
    case MLActionShortRight: {
    	// With no focus yet, start is 0: Right tries index 1 (neutral) and Left wraps to index 2
    	// (positive). Null or GONE buttons are skipped, and tries stops the walk after four
    	// lookups.
    	int start = this.focusedButtonIndex == Integer.MIN_VALUE ? 0 : this.focusedButtonIndex;
      int count=buttonIds.length;
      int index;
      int tries=0;
      Button button;
      if(action.equals(MLKeyEventController.MLAction.MLActionShortLeft)){
          index=start;
          do{
        	  index--;
        	  if(index<0) index=count-1;
        	  button=findButton(buttonIds[index]);
          }
          while(((button==null)||(button.getVisibility()==View.GONE))&&(++tries<=count));
      }
      else{
          index=start;
          do{
        	  index++;
        	  if(index>= count) index=0;
        	  button=findButton(buttonIds[index]);
          }
          while(((button==null)||(button.getVisibility()==View.GONE))&&(++tries<=count));
      }
          // If no button was visible, the last one tried can still be a GONE button, and it
          // receives focus anyway.
          if (button != null)
          {
        	button.setFocusable(true);
        	button.setFocusableInTouchMode(true);
        	button.requestFocus();
            this.focusedButtonIndex = index;
          }
      break;
      }
      case MLActionShortEnter: {
    	  int focused=this.focusedButtonIndex;
        if (focused != Integer.MIN_VALUE)
        {
            Button button = findButton(buttonIds[focused]);
            
            if (button != null)
              button.performClick();
         
        }
      break;
      }
      default:
      break;
    }
    }
    // Always false, even after moving focus or clicking.
    return false;
  }

  /**
   * Maps the DialogInterface constants -3 neutral, -2 negative and -1 positive to layout ids; any
   * other value gives null.
   */
  private Button findButton(int whichButton)
  {
    Button button = null;
    switch (whichButton) {
    case -3:
      button = (Button)findViewById(R.id.alert_dialog_neutral_btn);
      break;
    case -2:
      button = (Button)findViewById(R.id.alert_dialog_negative_btn);
      break;
      case -1:
      button = (Button)findViewById(R.id.alert_dialog_positive_btn);
      break;
    default:
      break;
    }
    
    return button;
  }

  public final void setKeyEventHandler(KeyEventListener handler){
    this.keyEventHandler = handler;
  }
  /**
   * Every key reaches the controller, which may turn it into an onAction call. The result comes
   * only from the caller's key listener, or is false without one.
   */
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
    MLKeyEventController.getInstance().dispatchKeyEvent(event);
    return this.keyListener != null ? this.keyListener.onKey(dialog, keyCode, event) : false;
  }
}
