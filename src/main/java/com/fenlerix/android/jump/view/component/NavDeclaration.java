/*
 * Hosts a declaration panel with two direction buttons and two close buttons. The direction
 * buttons stay invisible until a string event arrives through StringListener, and then they fade
 * in. Choosing a direction puts a new DeclarationView into a placeholder, slides the container in
 * from the right (my way) or the left (opposite way), and submits a fresh AlertDeclarationModel
 * flagged with that direction. Picking an item either opens a lock dialog or stamps that model
 * with the item's poi type and submits it again, then slides the panel out and notifies
 * confirmAlertListener. The fields myWay, declarationView, declarationModel and dialogShowing
 * carry state between these steps, and theme changes rebuild every button drawable.
 */
package com.fenlerix.android.jump.view.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.ClickImageButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.view.component.DeclarationView.BitmapItem;
import com.fenlerix.android.ui.intent.CapptainIntent;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile.AlertDeclarationProfileModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class NavDeclaration extends LinearLayout implements View.OnClickListener, StringListener, BitmapItemSelectionListener, BitmapItemRemovalListener, ThemeListener {

	private CountryServerUpdateBroadcastReceiver broadcastReceiver;
	/**
	 * The frame that is shown, slid in and slid out. It starts INVISIBLE and ends GONE after a
	 * slide-out.
	 */
	FrameLayout declarationContainer;
	/**
	 * Replaced on each showDeclaration and set to null when the slide-out animation ends.
	 */
	DeclarationView declarationView;
	private ClickImageButton myWayButton;
	private ClickImageButton oppositeWayButton;
	private ClickImageButton closeButton;
	private ClickImageButton closeButtonRight;
	/**
	 * The direction of the last panel shown. hideDeclaration reads it so the panel leaves on the
	 * same side it came in from.
	 */
	private boolean myWay = true;

	private OnBitmapItemSelectedListener confirmAlertListener = null;
	/**
	 * Set when the panel opens and submitted with the direction flag. On an unlocked selection it
	 * gets the poi type, is submitted a second time and is cleared, so it is completed at most
	 * once.
	 */
	private AlertDeclarationModel declarationModel;
	/**
	 * True while a confirmation dialog is open. onBitmapItemRemoved checks it so that dialogs do
	 * not stack.
	 */
	boolean dialogShowing;

	public NavDeclaration(Context context) {
		super(context);
		initViews(context);
	}

	public NavDeclaration(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public NavDeclaration(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * The listener set here is called without a null check on every unlocked selection.
	 */
	public void setmConfirmAlertListenerListener(OnBitmapItemSelectedListener confirmAlertListenerListener) {
		this.confirmAlertListener = confirmAlertListenerListener;
	}

	private void initViews(Context context) {
		inflate(context, R.layout.nav_declaration, this);

		// The receiver reports back through onStringReceived. It is registered only while the view
		// is attached to a window.
		broadcastReceiver = new CountryServerUpdateBroadcastReceiver(this);

		myWayButton = (ClickImageButton) findViewById(R.id.declaration_my_way_button);
		myWayButton.setOnClickListener(this);
		// Both direction buttons stay hidden until onStringReceived reveals them.
		myWayButton.setVisibility(View.INVISIBLE);

		oppositeWayButton = (ClickImageButton) findViewById(R.id.declaration_opposite_way_button);
		oppositeWayButton.setOnClickListener(this);
		oppositeWayButton.setVisibility(View.INVISIBLE);

		closeButton = (ClickImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);

		closeButtonRight = (ClickImageButton) findViewById(R.id.close_button_right);
		closeButtonRight.setOnClickListener(this);

		declarationContainer = (FrameLayout) findViewById(R.id.declaration_view);
		dialogShowing = false;

		declarationContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered here and removed in onDetachedFromWindow, so theme callbacks only arrive
		// while the view is attached.
		CoyoteApplication.getInstance().getThemeManager().addListener(this);
		CustomLocalBroadcastManager.getInstance().registerReceiver(broadcastReceiver, CountryServerUpdateBroadcastReceiver.getIntentFilter());
	}

	@Override
	protected void onDetachedFromWindow() {
		CoyoteApplication.getInstance().getThemeManager().removeListener(this);
		CustomLocalBroadcastManager.getInstance().unregisterReceiver(broadcastReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public final void onStringReceived(final String evt) {
		// Unregistering first means only the first event after each attach runs the fade-in; a
		// later onAttachedToWindow registers the receiver again.
		CustomLocalBroadcastManager.getInstance().unregisterReceiver(broadcastReceiver);
		final Context context = getContext();

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);

		// When the fade-in resource is a framework AnimationSet, its child animations are copied
		// into the eu.rennorex AnimationSet built from the same resource attributes.
		if (animation instanceof AnimationSet) {
			eu.rennorex.android.animation.AnimationSet animationSet = new eu.rennorex.android.animation.AnimationSet(context,
					Xml.asAttributeSet(context.getResources().getAnimation(R.anim.fadein)));
			for (Animation childAnimation : ((AnimationSet) animation).getAnimations()) {
				animationSet.addAnimation(childAnimation);
			}
			animation = animationSet;
		}

		myWayButton.setVisibility(View.VISIBLE);
		// The same animation instance is started on both buttons, so they fade in together.
		myWayButton.startAnimation(animation);
		oppositeWayButton.setVisibility(View.VISIBLE);
		oppositeWayButton.startAnimation(animation);
	}

	@Override
	public final void onThemeChanged(ThemeManager manager, String resourceKey, boolean finish) {
		// Both direction drawables use the pressed image for the pressed and disabled states and
		// the plain image for anything else.
		final StateListDrawable mway =
				StateListDrawableBuilder.create()
						.addState(manager.getDrawable("DeclarationMyWayPressed"), State.PRESSED)
						.addState(manager.getDrawable("DeclarationMyWayPressed"), State.DISABLED)
						.addState(manager.getDrawable("DeclarationMyWay"), State.ALL)
						.build();

		final StateListDrawable oway = StateListDrawableBuilder.create()
				.addState(manager.getDrawable("DeclarationOppWayPressed"), State.PRESSED)
				.addState(manager.getDrawable("DeclarationOppWayPressed"), State.DISABLED)
				.addState(manager.getDrawable("DeclarationOppWay"), State.ALL)
				.build();

		// The close buttons only tell pressed from not pressed.
		final StateListDrawable btnclose = StateListDrawableBuilder.create()
				.addState(manager.getDrawable("DeckarationClosePressed"), State.PRESSED)
				.addState(manager.getDrawable("DeckarationClose"), State.NOT_PRESSED)
				.build();
		closeButton.setImageDrawable(btnclose);

		final StateListDrawable btnCloseRight = StateListDrawableBuilder.create()
				.addState(manager.getDrawable("DeckarationCloseRightPressed"), State.PRESSED)
				.addState(manager.getDrawable("DeckarationCloseRight"), State.NOT_PRESSED)
				.build();
		closeButtonRight.setImageDrawable(btnCloseRight);

		myWayButton.setImageDrawable(mway);
		oppositeWayButton.setImageDrawable(oway);
	}

	@Override
	public void onClick(final View v) {
		// Clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.declaration_my_way_button:
			showDeclaration(true);
			break;
		case R.id.declaration_opposite_way_button:
			showDeclaration(false);
			break;
		case R.id.close_button:
		case R.id.close_button_right:
			hideDeclaration();
			break;
		}
	}

	private void showDeclaration(boolean isMyWay) {
		// Stored so that the slide-out uses the same side as the slide-in.
		myWay = isMyWay;
		final FrameLayout placeholder = (FrameLayout) findViewById(R.id.declaration_place_holder);
		// Clearing the placeholder first keeps at most one DeclarationView in it.
		placeholder.removeAllViews();

		final TranslateAnimation animation;
		declarationView = new DeclarationView(getContext().getApplicationContext(),
				isMyWay);
		placeholder.addView(declarationView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		// Slide in from the side of the chosen direction
		if(myWay)
		{
			closeButtonRight.setEnabled(true);
			closeButtonRight.setVisibility(VISIBLE);
			closeButton.setVisibility(GONE);
			// For my way, the right close button is enabled and the left one is removed. The panel
			// starts one full parent width to the right (1.0) and ends at its place (0.0).
			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		}
		else {
			closeButton.setEnabled(true);
			closeButton.setVisibility(VISIBLE);
			closeButtonRight.setVisibility(GONE);
			// For the opposite way, the layout is mirrored: the left close button is used and the
			// panel starts one parent width to the left (-1.0).
			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		}

		// Fill before and after keep the panel at its start offset before the 250 ms slide and at
		// its final place afterwards.
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(250);

		declarationView.setOnItemClickListener(this);
		declarationView.setScrollLockListener(this);
		declarationContainer.setVisibility(View.VISIBLE);
		AlertDeclarationModel alertDeclarationModel = new AlertDeclarationModel();
		// The model is submitted with the direction before any item is picked. The same object is
		// kept for the final submission in onBitmapItemSelected.
		CoyoteApplication.getInstance().getEngine().submitAlertDeclarationWithFlag(alertDeclarationModel, isMyWay);
		declarationModel = alertDeclarationModel;
		declarationContainer.startAnimation(animation);
	}

	private void hideDeclaration() {
		// Listeners are detached and both close buttons disabled right away, so taps during the
		// slide-out do nothing. showDeclaration enables the close button for the visible side
		// again.
		declarationView.setOnItemClickListener(null);
		declarationView.setScrollLockListener(null);
		closeButtonRight.setEnabled(false);
		closeButton.setEnabled(false);
		if (declarationView != null) {
			final FrameLayout placeholder = (FrameLayout) findViewById(R.id.declaration_place_holder);

			final TranslateAnimation animation;

			if (myWay)
			{
				// Mirrors the slide-in: it moves from 0.0 to 1.0 parent width for my way, or to
				// -1.0 otherwise. fillAfter is false because the container is set to GONE when the
				// animation ends.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			}
			else
			{
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			}

			animation.setFillBefore(true);
			animation.setFillAfter(false);
			animation.setDuration(250);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationStart(final Animation animation) {

				}

				@Override
				public final void onAnimationEnd(final Animation animation) {
					// Only after the slide-out ends is the placeholder emptied, the view dropped
					// and the container set to GONE.
					placeholder.removeAllViews();
					if (declarationView != null) {
						declarationView.setOnItemClickListener(null);
						declarationView = null;
					}
					declarationContainer.setVisibility(View.GONE);
				}

				@Override
				public final void onAnimationRepeat(final Animation animation) {

				}
			});

			declarationContainer.startAnimation(animation);
		}
	}

	@Override
	public final void onBitmapItemSelected(BitmapItem itemView) {
		AlertDeclarationProfileModel AlertDeclarationProfileModel = itemView.model;
		// A locked pack or a locked poi opens a dialog instead of submitting anything.
		if(AlertDeclarationProfileModel.isPackLocked() || AlertDeclarationProfileModel.isPoiLocked()) {
			showConfirmDialog(R.string.unavailable_poi_declaration_title, R.string.unavailable_poi_declaration, itemView);
		}
		else {
			CustomLocalBroadcastManager.getInstance()
					.sendBroadcast(new CapptainIntent(CapptainIntent.CapptainAction.DECLARE_DECLARATION));

			// The model is null if a submission already happened for this panel, so a second pick
			// does not submit again.
			if(declarationModel != null) {
				declarationModel.setPoiType(AlertDeclarationProfileModel.getPoiType());
				CoyoteApplication.getInstance().getEngine().submitAlertDeclaration(declarationModel);
				declarationModel = null;
			}

			// The panel starts sliding out, then the sound plays, then the outer listener is told
			// about the item.
			hideDeclaration();
			CoyoteSoundManager.playThxBip();
			confirmAlertListener.onBitmapItemSelected(itemView);
		}
	}

	@Override
	public final void onBitmapItemRemoved(BitmapItem itemView) {
		// A removal dialog opens only for a non-null item and only when no dialog is already open.
		if(!dialogShowing && itemView != null) {
			showConfirmDialog(R.string.poi_scroll_impossible_title, R.string.poi_scroll_impossible, itemView);
		}
	}

	private void showConfirmDialog(int title, int message, final BitmapItem itemView) {
		// Set before the dialog shows. Each of the two buttons clears it again.
		dialogShowing = true;
		JumpAlertDialogBuilder alertDialogBuilder = new JumpAlertDialogBuilder(getContext());
		// Not cancelable, so only the two buttons can close the dialog and reset dialogShowing.
		alertDialogBuilder.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							// The button labelled yes refreshes the lock of every item in the
							// current view that shares the chosen item's pack level. For example,
							// choosing an item at level 2 refreshes every level-2 item.
							public void onClick(DialogInterface dialog,int id)
							{
								if (itemView != null)
								{
									// Refresh every item that shares the pack level of the chosen one
									AlertDeclarationProfileModel item = itemView.model;
									if (declarationView != null && item != null)
									{
										BitmapItem[] arr = declarationView.items;
										for (int i = 0; i < arr.length; i++)
											if(arr[i].model.getPackLevel() == item.getPackLevel())
												arr[i].refreshLock();
									}
								}
								dialogShowing = false;
							}
						})
				.setPositiveButton(R.string.no,
						new DialogInterface.OnClickListener() {
							// The button labelled no only cancels the dialog and clears the flag,
							// without refreshing any items.
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								dialogShowing = false;
							}
						});

		Dialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
