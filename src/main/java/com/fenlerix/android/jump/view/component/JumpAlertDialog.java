package com.fenlerix.android.jump.view.component;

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
import android.widget.FrameLayout;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;

/**
 * Dialog using the Jump dialog style.
 * When DrabeFen is connected, the dialog window is shown fullscreen.
 */
public final class JumpAlertDialog extends Dialog
 implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, DialogInterface.OnShowListener {

	/**
	 * @param context Should be the Activity this Dialog has to be shown from
	 */
	private JumpAlertDialog(Context context) {
		// R.style.MlDialog gives every instance the Jump dialog look; nothing else in this class
		// sets a theme.
		super(context, R.style.MlDialog);

		setCancelable(true);
		setOnCancelListener(null);
		
		// Disable dialog title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Fullscreen is decided once, when the dialog is built. A DrabeFen connection made
		// afterwards does not change a dialog that already exists.
		if (ICoyoteNewApplication.getInstance().isDrabeFenConnected()) {
			Window wnd = getWindow();
			wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			wnd.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		// The super setters register the dialog itself as listener. The public setters below only
		// store the caller's listener, so onDismiss and onShow always run first and then forward
		// to it.
		super.setOnDismissListener(this);
		super.setOnShowListener(this);
	}

	/**
	 * @param context the application context
	 * @param forceHidePlatformMenu not used
	 */
	public JumpAlertDialog(Context context, byte forceHidePlatformMenu) {
		this(context);
	}

	/**
	 * Sets the dialog's own layout (title, message, content frame, buttons); the content views
	 * set later go into its content frame.
	 */
	final void init() {
		super.setContentView(R.layout.jump_alert_dialog);
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		// Content goes only into the alert_dialog_content_view frame. If the window has no view
		// with that id, the given view is not added anywhere.
		FrameLayout content = (FrameLayout) this.findViewById(R.id.alert_dialog_content_view);
		if (content != null) {
			// addView throws IllegalStateException for a view that already has a parent, so the
			// view is detached from its old parent first.
			ViewParent parent = view.getParent();
			if ((parent != null) && (parent instanceof ViewGroup)) {
				((ViewGroup) parent).removeView(view);
			}
			// The frame holds at most one content view; each call replaces the previous one.
			content.removeAllViews();
			content.addView(view, params);
		}
	}

	@Override
	public final void setContentView(View view) {
		setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public final void setContentView(int layoutResID) {
		// Inflating with a null root drops the layout params of the XML root. The one-argument
		// overload then applies MATCH_PARENT on both axes.
		setContentView(LayoutInflater.from(this.getContext()).inflate(layoutResID, null, false));
	}

	private DialogInterface.OnDismissListener dismissListener = null;
	@Override
	public final void setOnDismissListener(OnDismissListener l) {
		this.dismissListener = l;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The key listener is installed on show and removed on dismiss, so onKey only receives
		// keys while the dialog is shown.
		super.setOnKeyListener(null);
		if (this.dismissListener != null) {
			this.dismissListener.onDismiss(dialog);
		}
	}

	private DialogInterface.OnShowListener showListener = null;
	@Override
	public final void setOnShowListener(OnShowListener l) {
		this.showListener = l;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		super.setOnKeyListener(this);
		// play sound
		if(type != null){
			// INFO plays the question bip and every other type plays the bad-news bip. With a null
			// type no sound is played.
			switch (type){
				case INFO:
					CoyoteSoundManager.playQuestionBip();
					break;
				default:
					CoyoteSoundManager.playBadNewsBip();
					break;
			}
		}
		// execute show listener
		if (this.showListener != null) {
			this.showListener.onShow(dialog);
		}
	}

	private final static int ignoredKeyCodes[] = new int[] { -2, -3, -1 };
	
	private DialogInterface.OnKeyListener keyListener = null;
	private KeyEventListener keyHandler = null;
	private int pendingKeyCode = Integer.MIN_VALUE;
	@Override
	public final void setOnKeyListener(OnKeyListener l) {
		// the listener is called from onKey once the dialog is shown
		this.keyListener = l;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Every key event goes to MLKeyEventController before the caller's listener. Returning
		// false without a listener leaves the key to the dialog's default handling.
		MLKeyEventController.getInstance().dispatchKeyEvent(event);
		return this.keyListener != null ? this.keyListener.onKey(dialog, keyCode, event) : false;
	}

	private Type type = null;

	public final void setType(Type type){
		this.type = type;
	}

	/**
	 * Alert dialog types
	 */
	public enum Type {
		INFO,
		ERROR
	}
}
