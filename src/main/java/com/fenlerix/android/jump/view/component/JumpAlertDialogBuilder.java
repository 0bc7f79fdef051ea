/*
 * Collects dialog settings through chained setters and turns them into a themed JumpAlertDialog in
 * create(). Each setter stores one value and returns the builder, and the resource-id overloads
 * resolve their text through the context at the moment they are called. create() builds the
 * dialog, looks up its views by id and fills them from the stored values, taking every color and
 * drawable from the application's ThemeManager by string key. A title, a message or a content view
 * must be set before create(), otherwise it throws; buttons are optional and each one appears only
 * when its text is set.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.TextImageButton;

import java.security.InvalidParameterException;

/**
 * Quick JumpAlertDialog Builder Class
 */
public final class JumpAlertDialogBuilder {
    /**
     * Used both to build the dialog and to resolve string resource ids in the int overloads.
     */
    private Context context = null;
    private CharSequence negativeText = null;
    private CharSequence positiveText = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener positiveListener = null;
    private CharSequence message = null;
    private CharSequence title = null;

    /**
     * Both default to false, so a dialog cannot be cancelled unless setCancelable(true) is called;
     * canceledOnTouchOutside has no setter in this class and stays false unless it is set from the
     * same package.
     */
    boolean cancelable = false;
    boolean canceledOnTouchOutside = false;

    private View contentView = null;
    /**
     * By default each button dismisses the dialog before calling its listener; no setter here
     * changes these flags.
     */
    private boolean positiveDismiss = true;
    private boolean negativeDismiss = true;

    /**
     * INFO gives the info icon; only ERROR switches to the error icon in create().
     */
    private JumpAlertDialog.Type type = JumpAlertDialog.Type.INFO;

    public JumpAlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * create a JumpAlertDialog with builder arguments
     */
    public final JumpAlertDialog create() {

        // Every color and drawable used below is fetched from this manager by a string key.
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();

        // A value counts as present only when it is non-null; these three flags choose which text
        // branch runs below.
        final boolean hasTitle = title != null;
        final boolean hasMessage = message != null;
        final boolean hasContent = contentView != null;

        final JumpAlertDialog dialog = new JumpAlertDialog(context, (byte) 0);
        dialog.setType(type);
        dialog.init();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Manage click
        LinearLayout topView = (LinearLayout) dialog.findViewById(R.id.alert_dialog_top_view);
        topView.setBackgroundColor(themeManager.getColor("DialogBackgroundColor"));
        // A tap on the top view cancels the dialog whenever cancelable was set through the
        // builder.
        topView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if((cancelable)||(cancelable&&canceledOnTouchOutside)) {
                    dialog.cancel();
                }
            }
        });

        // Setting Icon
        ImageView icon = (ImageView) dialog.findViewById(R.id.dialog_icon);
        // Theme drawable key for the icon; any type other than ERROR keeps this info key.
        String imageId = "DialogInfoMessage";
        switch (type) {
            case INFO:
                // Default Value
                break;
            case ERROR:
                imageId = "DialogErrorMessage";
                break;
            default:
        }
        icon.setImageDrawable(themeManager.getDrawable(imageId));

        // Setting Texts
        if (hasContent) {
            // Remove message
            TextView messageTxt = (TextView) dialog.findViewById(R.id.alert_dialog_message);
            if(messageTxt!=null){
                messageTxt.setVisibility(View.GONE);
            }

            // add content view
            final FrameLayout contentParentView = (FrameLayout) dialog.findViewById(R.id.alert_dialog_content_view);
            // The content view is stretched to fill the content frame in both directions.
            contentParentView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // add title
            if (hasTitle) {
                final TextView titleTxt = (TextView) dialog.findViewById(R.id.alert_dialog_title);
                if (titleTxt != null) {
                    titleTxt.setTextColor(themeManager.getColor("DialogTitleColor"));
                    titleTxt.setText(title);
                }
            }
        } else if ((!hasTitle) ^ (!hasMessage)) {
            // if only message or title is set inject it to message TextView
            final TextView messageTxt = (TextView) dialog.findViewById(R.id.alert_dialog_message);
            if (messageTxt != null) {
                messageTxt.setTextColor(themeManager.getColor(hasTitle ? "DialogTitleColor" : "DialogTextColor"));
               messageTxt.setText(hasTitle ? title : message);
            }
        } else if (hasTitle && hasMessage) {
            // if both are set, inject them in dedicated field
            // set title
            final TextView titleTxt = (TextView) dialog.findViewById(R.id.alert_dialog_title);
            if (titleTxt != null) {
                titleTxt.setTextColor(themeManager.getColor("DialogTitleColor"));
                titleTxt.setText(title);
            }

            // set message
            final TextView messageTxt = (TextView) dialog.findViewById(R.id.alert_dialog_message);
            if (messageTxt != null) {
                messageTxt.setTextColor(themeManager.getColor("DialogTextColor"));
                messageTxt.setText(message);
            }
        } else {
            // Reached only when title, message and content view are all null, for example a
            // builder given only buttons.
            throw new InvalidParameterException("Invalid MLAlertDialog, You must at least define a title or a message or a content view");
        }

        // Setting up dialog buttons
        if ((negativeText == null) && (positiveText == null)) {
            // hide button layout if there is no button
            View btnSeparator = dialog.findViewById(R.id.alert_dialog_btn_horizontal_separator);
            if (btnSeparator != null) {
                btnSeparator.setVisibility(View.GONE);
            }
            View btnLayout = dialog.findViewById(R.id.alert_dialog_btn_layout);
            btnLayout.setVisibility(View.GONE);
        } else {
            // show or hide each button depending on the presence of its text
            final TextImageButton negativeBtn = (TextImageButton) dialog.findViewById(R.id.alert_dialog_negative_btn);
            final TextImageButton positiveBtn = (TextImageButton) dialog.findViewById(R.id.alert_dialog_positive_btn);

            if (negativeText != null) {
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setText(negativeText);
                negativeBtn.setTextColor(themeManager.getColor("DialogNegativeButtonTextColor"));
                negativeBtn.setTextColorPressed(themeManager.getColor("DialogNegativeButtonPressedTextColor"));

                // The button background switches between the pressed and not-pressed theme
                // drawables.
                Drawable stateListDrawable = StateListDrawableBuilder
                        .create()
                        .addState(themeManager.getDrawable("DialogNegativeButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                        .addState(themeManager.getDrawable("DialogNegativeButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                        .build();
                negativeBtn.setImageDrawable(stateListDrawable);
                // Listener and dismiss flag are copied when create() runs, so later calls on the
                // builder do not change this dialog's button.
                final DialogInterface.OnClickListener listener = negativeListener;
                final boolean dismissOnClick = this.negativeDismiss;
                negativeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs; a null listener leaves
                        // a button that only dismisses.
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }

                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                // Hides both the button and its spacer view.
                negativeBtn.setVisibility(View.GONE);

                // remove the horizontal space of negative layout parameter
                View negativeSpaceBtn = dialog.findViewById(R.id.alert_dialog_negative_space_btn);
                negativeSpaceBtn.setVisibility(View.GONE);
            }

            if (positiveText != null) {
                positiveBtn.setVisibility(View.VISIBLE);
                positiveBtn.setText(positiveText);
                positiveBtn.setTextColor(themeManager.getColor("DialogPositiveButtonTextColor"));
                positiveBtn.setTextColorPressed(themeManager.getColor("DialogPositiveButtonPressedTextColor"));

                Drawable stateListDrawable = StateListDrawableBuilder
                        .create()
                        .addState(themeManager.getDrawable("DialogPositiveButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                        .addState(themeManager.getDrawable("DialogPositiveButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                        .build();
                positiveBtn.setImageDrawable(stateListDrawable);

                // Same capture as the negative button; the listener receives BUTTON_POSITIVE.
                final DialogInterface.OnClickListener listener = positiveListener;
                final boolean dismissOnClick = this.positiveDismiss;
                positiveBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }

                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                positiveBtn.setVisibility(View.GONE);
                // remove the horizontal space of positive layout parameter
                View positiveSpaceBtn = dialog.findViewById(R.id.alert_dialog_positive_space_btn);
                positiveSpaceBtn.setVisibility(View.GONE);
            }

        }

        return dialog;
    }

    /**
     * Same as #setMessage(CharSequence)
     */
    public final JumpAlertDialogBuilder setMessage(int message) {
        // The resource id is turned into text now, replacing any earlier message.
        this.message = context.getString(message);
        return this;
    }

    public final JumpAlertDialogBuilder setCancelable(boolean cancelable) {
        // When true, a tap on the dialog's top view cancels it.
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Set the message shown in dialog
     */
    public final JumpAlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Set the negative button text and listener
     */
    public final JumpAlertDialogBuilder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
        // A null text removes this button from the created dialog; the listener may be null.
        this.negativeText = negativeText;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Same as #setNegativeButton(CharSequence, OnClickListener)
     */
    public final JumpAlertDialogBuilder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
        // Resolves the resource id to text, then delegates to the CharSequence overload.
        return setNegativeButton(context.getString(negativeText), listener);
    }

    public final JumpAlertDialogBuilder setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
        // A null text hides this button; the listener may be null.
        this.positiveText = positiveText;
        this.positiveListener = listener;
        return this;
    }

    public final JumpAlertDialogBuilder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
        // Resolves the resource id to text, then delegates to the CharSequence overload.
        return setPositiveButton(context.getString(positiveText), listener);
    }

    public final JumpAlertDialogBuilder setTitle(int title) {
        // The resource id is turned into text now, replacing any earlier title.
        this.title = context.getString(title);
        return this;
    }

    public final JumpAlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public final JumpAlertDialogBuilder setType(JumpAlertDialog.Type type) {
        // The type selects the dialog icon in create().
        this.type = type;
        return this;
    }

}
