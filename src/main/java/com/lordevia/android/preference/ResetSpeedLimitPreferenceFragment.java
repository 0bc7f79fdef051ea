/*
 * Confirmation screen for resetting the speed limit. onCreate sets the reset question as the
 * message, and handleMlAction maps short key presses to cancel or confirm. A short left press only
 * sends the menu event. A short right press broadcasts a ResetSpeedLimitIntent, shows an
 * acknowledgement dialog and then sends the menu event too.
 */
package com.lordevia.android.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.ResetSpeedLimitIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;

public class ResetSpeedLimitPreferenceFragment extends ConfirmedMessagePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, where the base class copies the message into its view.
        setResetQuestion();
    }

    @Override
    public final boolean handleMlAction(MLKeyEventController.MLAction action) {
        switch (action) {
            case MLActionShortLeft:
                getActivity();
                MenuPreference.sendMenuEvent();
                break;
            case MLActionShortRight:
                // The reset request goes out first, so it is sent even if building the dialog then
                // fails.
                CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new ResetSpeedLimitIntent());
                Context context = getActivity();
                CharSequence title = getTitle();
                Dialog dialog = new Dialog(context, R.style.CoyoteTheme_Dialog);

                View view = View.inflate(context, R.layout.generic_dialog, null);
                ((TextView) view.findViewById(R.id.title)).setText(title);
                ((TextView) view.findViewById(R.id.message)).setText(context.getText(R.string.speed_limit_reset_acknowledge));

                // Only the neutral button stays visible, and its click listener is handed the
                // dialog.
                view.findViewById(R.id.button_negative).setVisibility(View.GONE);
                view.findViewById(R.id.button_positive).setVisibility(View.GONE);

                View neutralButton = view.findViewById(R.id.button_neutral);
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setOnClickListener(new DismissOnClickListener(dialog));

                dialog.setContentView(view);
                dialog.show();

                getActivity();
                MenuPreference.sendMenuEvent();
                break;
            case MLActionLongLeft:
            case MLActionLongRight:
            default:
                break;

        }
        // Every action, including the long presses that do nothing, is reported as handled.
        return true;
    }
}
