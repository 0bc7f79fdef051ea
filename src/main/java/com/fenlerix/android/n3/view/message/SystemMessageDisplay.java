/*
 * Shows a SystemMessage as upper-cased text beside a theme icon, error or info by message type.
 * onCreateView inflates the layout into the base content frame and sets the icon; showMessage then
 * fills the text. onResume may beep and registers with MLKeyEventController; onPause unregisters.
 * Blocking messages ignore click, back and Enter dismissal, and back moves the task to the
 * background. onHide runs the message's onClose callback, if it has one.
 */
package com.fenlerix.android.n3.view.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;
import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;
import com.fenlerix.android.ui.message.MessageDisplay;
import com.fenlerix.android.ui.pages.CoyoteMessageViewer;
import com.fenlerix.app.message.SystemMessage;
import com.fenlerix.app.message.SystemMessage.SystemMessageType;
import com.fenlerix.theme.ThemeManager;

public class SystemMessageDisplay extends MessageDisplay<SystemMessage> implements KeyEventListener {
    private ImageView iconView;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        View contentView = inflater.inflate(R.layout.system_message, this.getContentFrame());
        this.iconView = (ImageView)contentView.findViewById(R.id.dialog_icon);
        // Only ERROR gets the error icon; every other type gets the info icon.
        this.iconView.setImageDrawable(this.getMessage().getSystemMessageType() == SystemMessageType.ERROR ? themeManager.getDrawable("DialogErrorMessage") : themeManager.getDrawable("DialogInfoMessage"));
        this.textView = (TextView)contentView.findViewById(R.id.system_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getMessage().shouldPlayBeep()) {
            CoyoteSoundManager.sendSoundAction(SoundAction.PLAY_BIP_SERVER_MESSAGE);
        }

        MLKeyEventController.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        MLKeyEventController.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public final boolean isBackgroundClickable() {
        // The background is clickable exactly when the message is blocking.
        return this.isBlocking2();
    }

    @Override
    protected final void showMessage() {
        SystemMessage message = this.getMessage();
        int msgId = message.getTextResId();
        message.getImgResId();
        String msgText = message.getTextString();
        // A positive resource id wins over the raw string; if neither is present, the text view
        // keeps its existing text.
        if (msgId > 0) {
            // toUpperCase uses the default locale.
            this.textView.setText(this.getString(msgId).toUpperCase());
        } else if (msgText != null) {
            this.textView.setText(msgText.toUpperCase());
        }

    }

    @Override
    protected final void onHide() {
        Runnable onClose = this.getMessage().getOnClose();
        if (onClose != null) {
            // Runs on every hide, so the callback fires once per dismissal path that reaches
            // onHide.
            onClose.run();
        }

    }

    @Override
    protected final void onContentClick() {
        if (!this.isBlocking2()) {
            // A click removes the message through the viewer's static removeMessage, while Enter
            // below calls dismiss.
            CoyoteMessageViewer.removeMessage(this);
        }

    }

    @Override
    protected final void onBackPressed() {
        if (!this.isBlocking2()) {
            CoyoteMessageViewer.removeMessage(this);
        } else {
            this.getActivity().moveTaskToBack(true);
        }
    }

    @Override
    protected final boolean hasAutoDismiss() {
        // Auto-dismiss applies to all system messages, blocking ones included.
        return true;
    }

    @Override
    public final boolean onAction(MLAction action) {
        // Every action is consumed, so other listeners don't see keys while this display is
        // registered.
        switch(action) {
            case MLActionShortEnter:
                if (!this.isBlocking2()) {
                    this.dismiss();
                }

                return true;
            default:
                return true;
        }
    }
}
