/*
 * Provides a preference that opens a configurable alert dialog when clicked, with a title, a
 * message or an inflated custom layout, and up to three buttons. The constructor fills the dialog
 * texts from styled attributes, and the setters can replace them. showDialog then builds a fresh
 * MLAlertDialogBuilder each time and gives subclasses two hooks, onBindDialogView and
 * onPrepareDialogBuilder, before the dialog is created. The live dialog is kept in a field that
 * onDismiss clears. Button clicks go to onDialogClosed, and an open dialog's state survives
 * instance-state saving through the nested SavedState.
 */
package com.lordevia.android.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.res.StyleableIds;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;

public abstract class DialogPreference extends Preference
    implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, PreferenceManager.OnActivityDestroyListener {
  private CharSequence dialogTitle;
  private CharSequence dialogMessage;
  private CharSequence positiveButtonText;
  private CharSequence negativeButtonText;
  private CharSequence neutralButtonText;
  private int dialogLayoutResource;

  private MLAlertDialogBuilder dialogBuilder;
  private Dialog dialog;

  public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Attribute indexes 0 to 5 follow the order of StyleableIds.DialogPreference: title, message,
    // positive, negative and neutral text, then layout.
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.DialogPreference, defStyle, 0);

    dialogTitle = a.getString(0);
    // With no dialog title attribute, the title falls back to the preference's own title as it is
    // at construction time.
    if (dialogTitle == null) dialogTitle = getTitle();
    dialogMessage = a.getString(1);
    positiveButtonText = a.getString(2);
    negativeButtonText = a.getString(3);
    neutralButtonText = a.getString(4);
    // The fallback is the field's initial 0, which means no custom layout.
    dialogLayoutResource = a.getResourceId(5, dialogLayoutResource);
    // The TypedArray must be recycled once every attribute has been read, and not before.
    a.recycle();
  }

  public DialogPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setDialogTitle(CharSequence dialogTitle) {
    this.dialogTitle = dialogTitle;
  }

  public void setDialogTitle(int dialogTitleResId) {
    setDialogTitle(getContext().getString(dialogTitleResId));
  }

  public void setDialogMessage(CharSequence dialogMessage) {
    this.dialogMessage = dialogMessage;
  }

  public void setDialogMessage(int dialogMessageResId) {
    setDialogMessage(getContext().getString(dialogMessageResId));
  }

  public void setNeutralButtonText(CharSequence neutralButtonText) {
    this.neutralButtonText = neutralButtonText;
  }

  public void setNeutralButtonText(int neutralButtonTextResId) {
    setNeutralButtonText(getContext().getString(neutralButtonTextResId));
  }

  public void setPositiveButtonText(CharSequence positiveButtonText) {
    this.positiveButtonText = positiveButtonText;
  }

  public void setPositiveButtonText(int positiveButtonTextResId) {
    setPositiveButtonText(getContext().getString(positiveButtonTextResId));
  }

  public void setNegativeButtonText(CharSequence negativeButtonText) {
    this.negativeButtonText = negativeButtonText;
  }

  public void setNegativeButtonText(int negativeButtonTextResId) {
    setNegativeButtonText(getContext().getString(negativeButtonTextResId));
  }

  /**
   * Sets the layout resource that is inflated as the dialog's content view.
   *
   * @param dialogLayoutResId the layout resource ID to be inflated as the dialog's content view or zero if not set
   */
  public void setDialogLayoutResource(int dialogLayoutResId) {
    this.dialogLayoutResource = dialogLayoutResId;
  }

  /**
   * Hook for subclasses to adjust the builder before the dialog is created.
   */
  protected void onPrepareDialogBuilder(MLAlertDialogBuilder builder) {}

  @Override
  protected void onClick() {
    // A click while a dialog is already showing is ignored, so repeated taps never stack dialogs.
    if (dialog == null || !dialog.isShowing()) showDialog(null);
  }

  /**
   * Shows the dialog associated with this Preference. This is normally initiated automatically on clicking on the
   * preference.
   *
   * @param state Optional instance state to restore on the dialog
   */
  protected void showDialog(Bundle state) {
    Context context = getContext();
    // Every showing starts with the negative button recorded as the clicked one.
    clickedButton = Dialog.BUTTON_NEGATIVE;

    // A new builder is made on every call, so setter changes made between showings take effect
    // next time.
    dialogBuilder = new MLAlertDialogBuilder(context).setTitle(dialogTitle)
      .setPositiveButton(positiveButtonText, this)
      .setNegativeButton(negativeButtonText, this)
      .setNeutralButton(neutralButtonText, this);

    View contentView = null;
    if (dialogLayoutResource != 0) {
      // The builder's context is used for inflation so the layout picks up the dialog's theme.
      LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
      contentView = inflater.inflate(dialogLayoutResource, null);
    }

    // A custom view replaces the plain message; the message can only appear inside it through
    // onBindDialogView.
    if (contentView != null) {
      onBindDialogView(contentView);
      dialogBuilder.setCustomView(contentView);
    } else {
      dialogBuilder.setMessage(dialogMessage);
    }

    // Subclass adjustments run after the content is set and before create(), so they can still
    // override the title, buttons or view.
    onPrepareDialogBuilder(dialogBuilder);
    dialog = dialogBuilder.create();
    // The saved state is applied after create() and before show(), which is the order it needs
    // when restoring across recreation.
    if (state != null) dialog.onRestoreInstanceState(state);
    // The dismiss listener clears the dialog field, and both onClick and onSaveInstanceState rely
    // on that.
    dialog.setOnDismissListener(this);
    dialog.show();
  }

  /**
   * Binds views in the content View of the dialog to data. The message view is filled with the dialog message and
   * hidden when there is none. This method is called before {@link #onPrepareDialogBuilder(MLAlertDialogBuilder)}.
   *
   * @param view the content View of the dialog
   */
  protected void onBindDialogView(View view) {
    View dialogMessageView = view.findViewById(R.id.alert_dialog_message);

    if (dialogMessageView != null) {
      final CharSequence message = dialogMessage;
      // A null or empty message hides the view with GONE, so it takes no space in the layout.
      final int newVisibility = TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE;
      // Text is set only when the message is non-empty and the view is a TextView; other view
      // types only have their visibility changed.
      if (!TextUtils.isEmpty(message) && dialogMessageView instanceof TextView) ((TextView) dialogMessageView).setText(message);
      // Visibility is written only when it differs from the current value.
      if (dialogMessageView.getVisibility() != newVisibility) dialogMessageView.setVisibility(newVisibility);
    }
  }

  private int clickedButton;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the platform button constant, for example Dialog.BUTTON_POSITIVE; closing the
    // dialog without a button reaches only onDismiss, so onDialogClosed is not called then.
    clickedButton = which;
    onDialogClosed(which);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Clearing the reference lets the next click build a new dialog.
    this.dialog = null;
  }

  /**
   * Called when a button of the dialog is clicked.
   *
   * @param result The identifier of the clicked button.
   */
  protected void onDialogClosed(int result) {}

  /**
   * Returns the dialog Created by this Preference.
   *
   * @return The Dialog, if any, previously created by showDialog
   */
  public final Dialog getDialog() {
    return dialog;
  }

  @Override
  public void onActivityDestroy() {
    // A showing dialog is dismissed when the activity is destroyed, so it does not outlive its
    // window.
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // With no visible dialog the plain superclass state is returned, and onRestoreInstanceState
    // then takes the else branch.
    if (dialog == null || !dialog.isShowing()) return superState;

    final SavedState myState = new SavedState(superState);
    myState.isDialogShowing = true;
    // Only the dialog's own saved Bundle is kept, and showDialog later rebuilds the dialog from
    // it.
    myState.dialogState = dialog.onSaveInstanceState();
    return myState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // An exact class match is required, so a SavedState subclass would not be unwrapped here.
    if (state != null && state.getClass().equals(SavedState.class)) {
      SavedState myState = (SavedState) state;
      super.onRestoreInstanceState(myState.getSuperState());
      // The dialog is reopened only if it was visible when the state was saved.
      if (myState.isDialogShowing) showDialog(myState.dialogState);
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  private static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      @Override
      public final SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public final SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    boolean isDialogShowing;
    Bundle dialogState;

    public SavedState(Parcel source) {
      super(source);
      // The fields are read in the same order writeToParcel writes them, the flag as an int and
      // then the bundle; changing one side without the other would misread the parcel.
      isDialogShowing = source.readInt() == 1;
      dialogState = source.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(isDialogShowing ? 1 : 0);
      dest.writeBundle(dialogState);
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }
  }
}
