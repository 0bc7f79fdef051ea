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
   * Integer.MIN_VALUE means no button has been focused yet.
   */
  private int focusedButtonIndex = Integer.MIN_VALUE;

  private MLAlertDialog(Context paramContext) {
    super(paramContext, R.style.MlDialog);
    setCancelable(true);
    setOnCancelListener(null);
    // It must be requested before any content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (ICoyoteNewApplication.getInstance().isDrabeFenConnected()) {
    	//update do dialog layout for mappled screen
      Window localWindow = getWindow();
      // Full screen, so the dialog covers the mirrored screen.
      localWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      localWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    // The dialog registers itself as the platform listener; the public setters below only store
    // the caller's listener, which is forwarded afterwards.
    super.setOnDismissListener(this);
    super.setOnShowListener(this);
    
  }

  public MLAlertDialog(Context paramContext, byte paramByte)
  {
    this(paramContext);
  }

  // sets the dialog's own layout, bypassing the content-view override below
  final void setBaseContentView(int paramInt)
  {
    super.setContentView(paramInt);
  }

  /**
   * Places the view inside the layout's content frame instead of replacing the whole layout; does
   * nothing if the frame is absent.
   */
  public final void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
  {
    FrameLayout localFrameLayout = (FrameLayout)findViewById(R.id.alert_dialog_content_view);
    if (localFrameLayout != null)
    {
      ViewParent localViewParent = paramView.getParent();
      // A view can have only one parent, so it is detached first.
      if ((localViewParent != null) && ((localViewParent instanceof ViewGroup)))
        ((ViewGroup)localViewParent).removeView(paramView);
      localFrameLayout.removeAllViews();
      localFrameLayout.addView(paramView, paramLayoutParams);
    }
  }

  public final void setContentView(View paramView)
  {
    setContentView(paramView, new FrameLayout.LayoutParams(-1, -1));
  }

  public final void setContentView(int paramInt)
  {
    setContentView(LayoutInflater.from(getContext()).inflate(paramInt, null, false));
  }

  public final void setOnDismissListener(DialogInterface.OnDismissListener paramOnDismissListener)
  {
    this.dismissListener = paramOnDismissListener;
  }

  public final void setOnShowListener(DialogInterface.OnShowListener paramOnShowListener)
  {
    this.showListener = paramOnShowListener;
  }

  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    // Key and action listening run only while the dialog is shown, so the controller never holds a
    // dismissed dialog.
    super.setOnKeyListener(null);
    MLKeyEventController.getInstance().removeListener(this);
    if (this.dismissListener != null)
      this.dismissListener.onDismiss(paramDialogInterface);
  }

  public final void setOnKeyListener(DialogInterface.OnKeyListener paramOnKeyListener)
  {
    this.keyListener = paramOnKeyListener;
  }

  public final void onShow(DialogInterface paramDialogInterface)
  {
    super.setOnKeyListener(this);
    MLKeyEventController.getInstance().addListener(this);
    if (this.showListener != null)
      this.showListener.onShow(paramDialogInterface);
  }

  @Override
  public final boolean onAction(MLKeyEventController.MLAction paramMLAction)
  {
    // A custom handler gets each action first; only if it returns false does the built-in
    // navigation run. The dialog itself always reports the action as unhandled.
    if ((this.keyEventHandler == null) || (!this.keyEventHandler.onAction(paramMLAction))) {
  	switch (paramMLAction) {
    
    case MLActionShortLeft:
    case MLActionShortRight: {
    	// With no focus yet, starting at index 0 means the first Left wraps to the positive button
    	// and the first Right moves to the neutral one.
    	int i = this.focusedButtonIndex == -2147483648 ? 0 : this.focusedButtonIndex;
      int j=buttonIds.length;
      int k;
      int l=0;
      Button localB;
      if(paramMLAction.equals(MLKeyEventController.MLAction.MLActionShortLeft)){
          k=i;
          do{
        	  k--;
        	  if(k<0) k=j-1;
        	  localB=findButton(buttonIds[k]);
          }
          while(((localB==null)||(localB.getVisibility()==8))&&(++l<=j));
      }
      else{
          k=i;
          do{
        	  k++;
        	  if(k>= j) k=0;
        	  localB=findButton(buttonIds[k]);
          }
          while(((localB==null)||(localB.getVisibility()==8))&&(++l<=j));
      }
          // If no button was visible, localB can still be a GONE button, and it receives focus
          // anyway.
          if (localB != null)
          {
        	localB.setFocusable(true);
        	localB.setFocusableInTouchMode(true);
        	localB.requestFocus();
            this.focusedButtonIndex = k;
          }
      break;
      }
      case MLActionShortEnter: {
    	  int m=this.focusedButtonIndex;
        // Enter does nothing until a button has been focused by Left or Right.
        if (m != -2147483648)
        {
            Button localButton = findButton(buttonIds[m]);
            
            if (localButton != null)
              localButton.performClick();
         
        }
      break;
      }
      default:
      break;
    }
    }
    return false;
  }

  /**
   * Maps a DialogInterface button constant to its view in the layout; any other value gives null.
   */
  private Button findButton(int paramInt)
  {
    Button localButton = null;
    switch (paramInt) {
    case -3:
      localButton = (Button)findViewById(R.id.alert_dialog_neutral_btn);
      break;
    case -2:
      localButton = (Button)findViewById(R.id.alert_dialog_negative_btn);
      break;
      case -1:
      localButton = (Button)findViewById(R.id.alert_dialog_positive_btn);
      break;
    default:
      break;
    }
    
    return localButton;
  }

  public final void setKeyEventHandler(KeyEventListener paramKeyEventListener){
    this.keyEventHandler = paramKeyEventListener;
  }
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent){
    // Every raw key goes to the controller first; the return value comes only from the caller's
    // listener.
    MLKeyEventController.getInstance().dispatchKeyEvent(paramKeyEvent);
    return this.keyListener != null ? this.keyListener.onKey(paramDialogInterface, paramInt, paramKeyEvent) : false;
  }
}
