/*
 * Collects texts, listeners and flags, then builds an MLAlertDialog in create. Create picks a
 * layout, fills the title, message or custom view, and sets up the three buttons and their
 * separators. Setters only store values and return the builder, so their order doesn't matter.
 * Create reads the values at that moment and copies each button's listener and dismiss flag into
 * its click handler. It throws when no title, message or custom view is set.
 */
package com.fenlerix.android.drabefen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;

import java.security.InvalidParameterException;

public final class MLAlertDialogBuilder
{
  private Context context = null;

  private CharSequence neutralText = null;
  private CharSequence negativeText = null;
  private CharSequence positiveText = null;

  private DialogInterface.OnClickListener negativeListener = null;
  private DialogInterface.OnClickListener neutralListener = null;
  private DialogInterface.OnClickListener positiveListener = null;

  private CharSequence message = null;
  private CharSequence title = null;
  /**
   * Both default to false. A tap on the top view dismisses only when both are true.
   * canceledOnTouchOutside is also passed to the dialog itself.
   */
  boolean cancelable = false;
  boolean canceledOnTouchOutside = false;

  private View customView = null;

  /**
   * Whether each button dismisses the dialog before its listener runs. All default to true, and
   * disableNeutralDismiss clears the neutral one.
   */
  private boolean negativeDismisses = true;
  private boolean neutralDismisses = true;
  private boolean positiveDismisses = true;

  public MLAlertDialogBuilder(Context context)
  {
    this.context = context;
  }

  public final MLAlertDialogBuilder setTitle(CharSequence title)
  {
    this.title = title;
    return this;
  }
  
  public final MLAlertDialogBuilder setCancelable(boolean cancel)
  {
	  this.cancelable = cancel;
	  return this;
	 }
  
  public final MLAlertDialog create() {
      // The title layout is used only for a title plus a message or custom view. A title alone, a
      // message alone or a custom view alone gets ml_alert_dialog_no_title, and a lone title is
      // then shown in the message view.
      boolean bl = this.title != null;
      boolean bl2 = this.message != null;
      boolean bl3 = this.customView != null;
      int layout = bl && (bl2 || bl3) ? R.layout.ml_alert_dialog : R.layout.ml_alert_dialog_no_title;
      final MLAlertDialog dialog = new MLAlertDialog(this.context, (byte) 0);
      dialog.setCancelable(this.cancelable);
      // The base layout must be set before the findViewById calls below, which depend on its
      // views.
      dialog.setBaseContentView(layout);
      dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
      // A tap on the top view, around the dialog box, dismisses only if the dialog is cancelable
      // and may be cancelled by a touch outside.
      dialog.findViewById(R.id.alert_dialog_top_view).setOnClickListener(new View.OnClickListener(){

          public final void onClick(View view) {
              if (cancelable && canceledOnTouchOutside) {
                  dialog.dismiss();
              }
          }
      });
      // A custom view wins over a message: the message view is hidden, so any message text goes
      // unseen.
      if (bl3) {
          TextView textView = (TextView)dialog.findViewById(R.id.alert_dialog_message);
          if (textView != null) {
              textView.setVisibility(View.GONE);
          }
          FrameLayout frameLayout = (FrameLayout)dialog.findViewById(R.id.alert_dialog_content_view);
          frameLayout.addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
          if (bl) {
              TextView textView2 = (TextView)dialog.findViewById(R.id.alert_dialog_title);
              if (textView2 != null) {
                  textView2.setText(this.title);
              }
          }
      } else if (bl ^ bl2) {
          TextView textView = (TextView)dialog.findViewById(R.id.alert_dialog_message);
          if (textView != null) {
              textView.setText(bl ? this.title : this.message);
          }
      } else if (bl && bl2) {
          TextView textView = (TextView)dialog.findViewById(R.id.alert_dialog_title);
          if (textView != null) {
              textView.setText(this.title);
          }
          textView = (TextView)dialog.findViewById(R.id.alert_dialog_message);
          if (textView != null) {
              textView.setText(this.message);
          }
      } else {
          // Reached only when title, message and custom view are all null.
          throw new InvalidParameterException("Invalid MLAlertDialog, You must at least define a title or a message or a content view");
      }
      // With no button text at all, the button bar and the separator above it are hidden.
      if (this.negativeText == null && this.positiveText == null && this.neutralText == null) {
          dialog.findViewById(R.id.alert_dialog_btn_horizontal_separator).setVisibility(View.GONE);
          dialog.findViewById(R.id.alert_dialog_btn_layout).setVisibility(View.GONE);
      } else {
          Button button2 = (Button)dialog.findViewById(R.id.alert_dialog_negative_btn);
          Button button3 = (Button)dialog.findViewById(R.id.alert_dialog_positive_btn);
          Button button4 = (Button)dialog.findViewById(R.id.alert_dialog_neutral_btn);
          // separator1 follows the negative button and separator2 follows the neutral one. For
          // example, negative and positive alone show separator1 and hide the neutral button and
          // separator2.
          View view = dialog.findViewById(R.id.alert_dialog_btn_separator1);
          View view2 = dialog.findViewById(R.id.alert_dialog_btn_separator2);
          if (this.negativeText != null) {
              button2.setVisibility(View.VISIBLE);
              button2.setText(this.negativeText);
              // Copied now, so builder calls after create do not change this dialog.
              final DialogInterface.OnClickListener negativeClick = this.negativeListener;
              final boolean bl5 = this.negativeDismisses;
              button2.setOnClickListener(new View.OnClickListener(){

                  public final void onClick(View view) {
                      // The dialog is dismissed first, then the listener gets the dialog and
                      // BUTTON_NEGATIVE, -2.
                      if (bl5) {
                          dialog.dismiss();
                      }
                      if (negativeClick != null) {
                          negativeClick.onClick(dialog, -2);
                      }
                  }
              });
              if (this.positiveText == null && this.neutralText == null) {
                  view.setVisibility(View.GONE);
              } else {
                  view.setVisibility(View.VISIBLE);
              }
          } else {
              button2.setVisibility(View.GONE);
              view.setVisibility(View.GONE);
          }
          if (this.neutralText != null) {
              button4.setVisibility(View.VISIBLE);
              button4.setText(this.neutralText);
              final DialogInterface.OnClickListener neutralClick = this.neutralListener;
              final boolean bl6 = this.neutralDismisses;
              button4.setOnClickListener(new View.OnClickListener(){

                  public final void onClick(View view) {
                      // Same order as the negative button, reporting BUTTON_NEUTRAL, -3.
                      if (bl6) {
                          dialog.dismiss();
                      }
                      if (neutralClick != null) {
                          neutralClick.onClick(dialog, -3);
                      }
                  }
              });
              // Shown only when a positive button follows the neutral one.
              if (this.positiveText != null) {
                  view2.setVisibility(View.VISIBLE);
              } else {
                  view2.setVisibility(View.GONE);
              }
          } else {
              button4.setVisibility(View.GONE);
              view2.setVisibility(View.GONE);
          }
          if (this.positiveText != null) {
              button3.setVisibility(View.VISIBLE);
              button3.setText(this.positiveText);
              final DialogInterface.OnClickListener positiveClick = this.positiveListener;
              final boolean bl7 = this.positiveDismisses;
              button3.setOnClickListener(new View.OnClickListener(){

                  public final void onClick(View view) {
                      // Same order as the other buttons, reporting BUTTON_POSITIVE, -1.
                      if (bl7) {
                          dialog.dismiss();
                      }
                      if (positiveClick != null) {
                          positiveClick.onClick(dialog, -1);
                      }
                  }
              });
          } else {
              button3.setVisibility(View.GONE);
          }
      }
      return dialog;
  }

  public final Context getContext()
  {
    return this.context;
  }

  public final MLAlertDialogBuilder setCustomView(View customView)
  {
    this.customView = customView;
    return this;
  }
  public final MLAlertDialogBuilder setMessage(int messageResId)
  {
    // The resource is resolved immediately with the builder's context, so a string is stored, not
    // the id.
    this.message = this.context.getString(messageResId);
    return this;
  }

  public final MLAlertDialogBuilder setMessage(CharSequence message)
  {
    this.message = message;
    return this;
  }
  public final MLAlertDialogBuilder disableNeutralDismiss()
  {
    this.neutralDismisses = false;
    return this;
  }

  public final MLAlertDialogBuilder setNeutralButton(CharSequence neutralbuttonText, DialogInterface.OnClickListener listener)
  {	this.neutralText = neutralbuttonText;
    this.neutralListener = listener;
    return this;
  }

  public final MLAlertDialogBuilder setNegativeButton(CharSequence negativebuttontext, DialogInterface.OnClickListener listener)
  {
	 this.negativeText = negativebuttontext;
    this.negativeListener = listener;
    return this;
  }

  public final MLAlertDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener)
  {
    // Supplies the innerscreen_bottom_bar_button_no string as default text.
    return setNegativeButton(this.context.getString(R.string.innerscreen_bottom_bar_button_no), listener);
  }
  public final MLAlertDialogBuilder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
	    return setPositiveButton(this.context.getString(textResId), listener);
	  }



  public final MLAlertDialogBuilder setPositiveButton(CharSequence positivebuttontext, DialogInterface.OnClickListener listener)
	  {
	    this.positiveText = positivebuttontext;
	    this.positiveListener = listener;
	    return this;
	  }
  public final MLAlertDialogBuilder setSubscriptionTitle()
  {
    return setTitle(this.context.getString(R.string.dialog_subscription_title));
  }
}
