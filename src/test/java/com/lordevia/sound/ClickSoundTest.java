/*
 * Checks that each of four click view classes broadcasts the PLAY_CLICK sound action on the local
 * bus when clicked, and that the broadcast is already queued when the caller's click listener
 * runs. A receiver delivered on the main thread records the action; each listener records whether
 * the main looper has pending work at that moment. Idling the looper after each click puts the
 * action right after that view's entry, giving the exact list in the assertion.
 */
package com.lordevia.sound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ClickButton;
import android.view.ClickImageButton;
import android.view.ClickImageView;
import android.view.ClickTextView;
import android.view.View;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickSoundTest {

	@Test
	public void clickViewsSendTheClickSoundThenCallTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		// The bus must be initialized before getInstance is called below.
		CustomLocalBroadcastManager.init(app);
		final List<String> events = new ArrayList<String>();
		// MAIN_THREAD delivery goes through the main looper, so the receiver only runs when the
		// looper is idled.
		CustomLocalBroadcastManager.getInstance().registerReceiver(new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getAction());
			}
		}, new IntentFilter(SoundIntent.SoundAction.PLAY_CLICK.name()));

		View[] views = {new ClickButton(app), new ClickImageButton(app), new ClickImageView(app), new ClickTextView(app)};
		for (View view : views) {
			final String name = view.getClass().getSimpleName();
			// the click sound is already on its way when the caller's listener runs
			view.setOnClickListener(v -> events.add(name + " " + !shadowOf(Looper.getMainLooper()).isIdle()));
			view.performClick();
			// Delivers the queued broadcast before the next view is clicked, so each view's entry
			// is followed by its own PLAY_CLICK.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[ClickButton true, PLAY_CLICK, ClickImageButton true, PLAY_CLICK, ClickImageView true, PLAY_CLICK, ClickTextView true, PLAY_CLICK]",
				events.toString());
	}
}
