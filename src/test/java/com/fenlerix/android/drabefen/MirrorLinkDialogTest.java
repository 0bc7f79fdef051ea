/*
 * Shows an MLAlertDialog built in a bare activity, with Yes and No buttons that record their
 * clicks in a list. It checks that a tap on the top view outside the box leaves a cancelable
 * dialog open, and that the car-key actions ShortRight then ShortEnter press the positive button.
 */
package com.fenlerix.android.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.dialog.MLAlertDialog;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class MirrorLinkDialogTest {

    @Test
    public void dialogStaysOnAnOutsideTapAndItsButtonsAreReachedByTheCarKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicked = new ArrayList<>();
        MLAlertDialog dialog = new MLAlertDialogBuilder(activity)
                .setCancelable(true)
                .setMessage("Continuer ?")
                .setPositiveButton("Oui", (d, which) -> clicked.add("yes"))
                .setNegativeButton("Non", (d, which) -> clicked.add("no"))
                .create();
        dialog.show();
        // Confirms that the builder's positive label reached the layout's own button view.
        assertEquals("Oui", ((Button) dialog.findViewById(R.id.alert_dialog_positive_btn)).getText().toString());

        // cancelable, but not on a touch outside the box
        dialog.findViewById(R.id.alert_dialog_top_view).performClick();
        assertTrue(dialog.isShowing());

        // the key controller hands its actions to the dialog shown last
        dialog.onAction(MLKeyEventController.MLAction.MLActionShortRight);
        dialog.onAction(MLKeyEventController.MLAction.MLActionShortEnter);
        // Only "yes" is recorded, so the Enter that followed ShortRight pressed the positive
        // button, and that press also dismissed the dialog.
        assertEquals("[yes]", clicked.toString());
        assertFalse(dialog.isShowing());
    }
}
