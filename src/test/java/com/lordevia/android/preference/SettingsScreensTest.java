/*
 * Opens SettingsActivity as the menu does, under ICoyoteNewApplication, and checks its screens:
 * mode toggles and the audio stream list, guidance and touch-beep rows, the volume test and
 * speed-limit reset, the account's Twitter log-in, the technical screen, and that rows keep theme
 * and monitoring updates after their older views are detached. openSettings waits for app
 * start-up, sets the "default" theme and records five intent actions from the local broadcast bus
 * into sent, which tests read by position. shown idles the main looper and returns the fragment in
 * settingsPlaceHolder; click performs a row click through it.
 */
package com.lordevia.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.intent.DrowsinessActivationIntent;
import com.fenlerix.android.icoyote.intent.MotoModeIntent;
import com.fenlerix.android.icoyote.intent.NightModeIntent;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.monitoring.MonitoringManager;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.monitoring.Network;
import com.fenlerix.theme.ThemeManager;
import com.lanrivik.twitter.TwitterHelper;
import com.lanrivik.twitter.TwitterPreferenceTest;
import com.lanrivik.twitter.TwitterServer;
import com.lordevia.sound.CoyoteSoundManager;
import com.vellavex.guidance.GuidanceApi;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class SettingsScreensTest {

    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private final List<Intent> sent = new CopyOnWriteArrayList<>();

    @Before
    public void openSettings() throws Exception {
        // the start path waits for the storage, creates the engine and sets the theme stored under "pack"
        for (int i = 0; i < 500 && !CoyoteApplication.getInstance().isInitDone(); i++) Thread.sleep(10);
        CoyoteApplication.getInstance().initialize();
        CoyoteApplication.getInstance().getThemeManager().setTheme("default");
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"NightModeIntent", "MotoModeIntent", "DrowsinessActivationIntent",
                "PLAY_TEST_ANNOUNCE", "AudioStreamIntent"}) {
            filter.addAction(action);
        }
        // The receiver runs on the main thread, so intents reach sent only when the main looper is
        // idled.
        CustomLocalBroadcastManager.getInstance().registerReceiver(new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        // The activity is started with from=menu, as from the main screen's menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("from", "menu");
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        activity = controller.get();
        // Lets the first settings fragment be committed before a test looks for it.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeSettings() {
        // Destroying the activity ends the per-test screen; the default uncaught exception handler
        // is then cleared so one set during the test does not carry into the next.
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Idling first commits pending fragment transactions, so the fragment found is the one a
     * previous click switched to.
     */
    static android.app.Fragment shown(android.app.Activity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.settingsPlaceHolder);
    }

    static void click(android.app.Activity activity, String key) {
        PreferenceFragment fragment = (PreferenceFragment) shown(activity);
        // The row is clicked through its screen as a user tap would be, then the looper is idled
        // so the resulting intents and fragment changes take place.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsListSwitchesModesAndPicksAValue() {
        // Each toggle sends one intent, so sent holds them in click order at indexes 0 to 2.
        click(activity, "night_mode");
        click(activity, "motorcycle_mode");
        click(activity, "drowsiness_warning");
        assertEquals(NightModeIntent.NightMode.ManualActivated, sent.get(0).getSerializableExtra("NightMode"));
        assertEquals(MotoModeIntent.MotoMode.Activated, sent.get(1).getSerializableExtra("MotoMode"));
        assertEquals(DrowsinessActivationIntent.DrowsinessActivation.Activated, sent.get(2).getSerializableExtra("DrowsinessActivation"));

        // the audio stream row opens the radio list; a pick is stored and the list goes back
        click(activity, "audiostream");
        ListPreferenceFragment list = (ListPreferenceFragment) shown(activity);
        ListView entries = list.getView().findViewById(android.R.id.list);
        // The list offers two entries; one rotate-right moves to the next entry and the short
        // enter picks it, so STREAM_NOTIFICATION is stored.
        assertEquals(2, entries.getCount());
        // the rotary keys move to the next entry and pick it
        list.onAction(MLAction.MLActionRotateRight);
        list.onAction(MLAction.MLActionShortEnter);
        ShadowLooper.idleMainLooper();
        assertEquals("STREAM_NOTIFICATION", PreferenceManager.getDefaultSharedPreferences(activity).getString("audiostream", null));
        assertTrue(shown(activity) instanceof com.lordevia.android.SettingsFragmentWithIcon);
        // the row hands the pick on
        Intent stream = sent.get(sent.size() - 1);
        assertEquals("AudioStreamIntent", stream.getAction());
        assertEquals(AudioManager.STREAM_NOTIFICATION, stream.getIntExtra("stream", -1));
    }

    @Test
    public void guidanceAnnounceAndTouchBeepRows() throws Exception {
        // guidance announce off: the guidance voice is muted (the main screen's menu started the guidance,
        // which is kept per process)
        CoyoteGuidance.getInstance();
        CoyoteGuidance.destroy();
        CoyoteGuidance.getInstance().start();
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Each source a MediaPlayer prepares is recorded in order, each reported as 100 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        click(activity, "guidance_announce");
        // The engine field is read by reflection to see whether its audio was turned off.
        assertFalse(((GuidanceApi) ReflectionHelpers.getField(CoyoteGuidance.getInstance(), "engine")).isAudioEnabled());

        // touch beep off: the jump-on beep and the row's own click stay silent while other sounds play
        click(activity, "touch_beep");
        // Sound files are named as skin directory, slash, name, then the stored audio file
        // extension, for example skinDir/7_validate plus that extension.
        String sounds = CoyoteApplication.getInstance().getThemeManager().getSkinDir() + "/%s"
            + CoyoteApplication.getInstance().getPreferences().getString("audiofileextension");
        CoyoteSoundManager.sendSoundAction(SoundAction.PLAY_BIP_JUMP_ON);
        CoyoteSoundManager.sendSoundAction(SoundAction.PLAY_BIP_THX);
        DataSource thanks = DataSource.toDataSource(String.format(sounds, "7_validate"));
        // Up to 250 rounds of 20 ms for the thanks sound to be played, idling the looper so the
        // sound actions are handled.
        for (int i = 0; i < 250 && !played.contains(thanks); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the one click beep is the guidance row's, while touch beep was still on
        assertEquals(Arrays.asList(DataSource.toDataSource(String.format(sounds, "9_biptouch")), thanks), played);
    }

    @Test
    public void soundScreenTestsTheVolumeAndResetsTheSpeedLimitOnConfirmation() throws Exception {
        // the test sound is the voice announce joined into one file: its size when it plays
        List<Long> announces = new CopyOnWriteArrayList<>();
        // When a player is prepared, the size of each file in the cache's tmp folder is recorded;
        // the joined announce is expected to be the only one there.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File joined : new File(activity.getCacheDir(), "tmp").listFiles()) announces.add(joined.length());
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        click(activity, "sound_alert");
        SoundSliderPreference volume = (SoundSliderPreference) ((PreferenceFragment) shown(activity)).findPreference("volume");
        // Opens the volume dialog; its neutral button is the test-sound button, which sends
        // PLAY_TEST_ANNOUNCE.
        volume.performClick(((PreferenceFragment) shown(activity)).getPreferenceScreen());
        volume.onClick(volume.getDialog(), DialogInterface.BUTTON_NEUTRAL);
        ShadowLooper.idleMainLooper();
        assertEquals("PLAY_TEST_ANNOUNCE", sent.get(sent.size() - 1).getAction());
        // The joined file is written off the main thread, so this polls for up to 5 seconds of
        // real time.
        for (int i = 0; i < 250 && announces.isEmpty(); i++) Thread.sleep(20);
        // "zone de danger sur", "4 km", "vitesse", "130", "km/h": five clips of the French voice
        long clip = activity.getAssets().openFd("fr/Kmh.mp3").getLength();
        assertEquals(Arrays.asList(5 * clip), announces);
        volume.getDialog().dismiss();

        click(activity, "reset_speed_limit");
        ResetSpeedLimitPreferenceFragment question = (ResetSpeedLimitPreferenceFragment) shown(activity);
        assertEquals(activity.getString(R.string.speed_limit_reset_question),
            ((TextView) question.getView().findViewById(R.id.message)).getText().toString());
        // Short right answers the question with yes, which posts a sticky ResetSpeedLimitIntent
        // and shows the acknowledge dialog.
        question.onAction(MLAction.MLActionShortRight);
        ShadowLooper.idleMainLooper();
        assertTrue(CustomLocalBroadcastManager.getInstance().getStickyIntent("ResetSpeedLimitIntent") != null);
        View acknowledge = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.speed_limit_reset_acknowledge), ((TextView) acknowledge).getText().toString());
    }

    @Test
    public void accountScreenTwitterRowSignsIn() throws Exception {
        TwitterServer server = new TwitterServer(activity.getString(R.string.twitter_consumer_key));
        // The account screen's Twitter row uses the same preference key as TwitterPreferenceTest,
        // so it reaches the local server.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("twitter_api_url", server.getUrl()).commit();
        try {
            click(activity, "my_account");
            click(activity, "twitter");
            TwitterPreferenceTest.authorize();
            TwitterPreferenceTest.waitUntil(() -> "Jump Driver".equals(TwitterHelper.getUserName(activity)));
        } finally {
            server.stop();
        }
    }

    /**
     * Finds the first item of the given type and asks the adapter for a new view of it, which
     * becomes the row's newest view while the list keeps showing the older one; fails if no item
     * has that type.
     */
    private static View newerView(ListView rows, Class<?> type) {
        for (int i = 0; i < rows.getCount(); i++)
            if (type.isInstance(rows.getItemAtPosition(i)))
                return rows.getAdapter().getView(i, null, rows);
        throw new AssertionError(type.getSimpleName() + " row not shown");
    }

    @Test
    public void rowsKeepTheirUpdatesAfterTheirOlderViewsAreDetached() {
        // each row gets a newer view, then the list drops the older ones
        ListView rows = shown(activity).getView().findViewById(android.R.id.list);
        // The shown child views are attached, so removing them below fires their detach listeners.
        assertTrue(rows.getChildAt(0).isAttachedToWindow());
        TextView title = newerView(rows, PreferenceTitle.class).findViewById(android.R.id.title);
        TextView checkBox = newerView(rows, CheckBoxPreference.class).findViewById(android.R.id.title);
        // Detaching the older views calls their detach listeners; since the rows now show the
        // newer views, each listener keeps the row registered.
        rows.removeAllViewsInLayout();
        // A zero colour first, so a match afterwards proves the theme change repainted the newer
        // views.
        title.setTextColor(0);
        checkBox.setTextColor(0);
        ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();
        theme.setTheme("night");
        assertEquals(theme.getColor("SettingsTitleColor"), title.getCurrentTextColor());
        assertEquals(theme.getColor("SettingsItemTitleTextColor"), checkBox.getCurrentTextColor());

        click(activity, "technical_information");
        rows = shown(activity).getView().findViewById(android.R.id.list);
        TextView version = newerView(rows, RevisionBddPreference.class).findViewById(R.id.value);
        TextView connection = newerView(rows, ServerConnexionPreference.class).findViewById(R.id.value);
        rows.removeAllViewsInLayout();
        // Alert database update and network status go straight to the monitoring manager; the
        // newer views are expected to show v42 and G.
        MonitoringManager.getInstance().onAlertDatabaseReady(new AlertDatabaseModel("FR", 42, 0, 0, 0, 0));
        MonitoringManager.getInstance().onStatusChanged(Network.NetworkStatus.ERROR);
        // Idles the main looper so updates posted by the monitoring manager are applied before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals("v42 G", version.getText() + " " + connection.getText());
    }

    @Test
    public void technicalScreenShowsItsRowsAndAsksBeforeReinitializing() {
        click(activity, "technical_information");
        ListView rows = shown(activity).getView().findViewById(android.R.id.list);
        // Six entries, the last at position 5 being the footer with the legal message.
        assertEquals(6, rows.getCount());
        View footer = rows.getAdapter().getView(5, null, rows);
        assertTrue(((TextView) footer.findViewById(R.id.coyote_legal_message)).getText().toString()
            .endsWith(activity.getString(R.string.coyote_legal_message)));
        // Reinitialize does not act at once: it shows the question layout, whose buttons are
        // expected to read Oui and Non.
        click(activity, "reinitialize");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.question_layout).getVisibility());
        assertEquals("Oui Non", ((TextView) activity.findViewById(R.id.question_yes_button).findViewById(R.id.text)).getText() + " " + ((TextView) activity.findViewById(R.id.question_no_button).findViewById(R.id.text)).getText());
    }
}
