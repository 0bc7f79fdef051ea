/*
 * Abstract base for the app's settings screens, built on the framework PreferenceFragment. It
 * supplies a themed frame with back, close, app-mute, guidance-mute and exit buttons, loads a
 * preferences XML chosen from the fragment arguments, and turns preference changes into local
 * broadcasts plus a settings sync. The lifecycle steps share work in a fixed order. onCreate
 * builds the wake-lock helper and mute receiver. onCreateView inflates the subclass layout and
 * wires the buttons. onStart loads the preferences and attaches listeners, and onStop undoes that
 * and clears the screen. onResume and onPause pair the wake lock, theme listener and mute
 * receiver. The app-mute icon changes only when the receiver reports back through onFlagChanged,
 * not when the button is clicked.
 */
package com.lordevia.android;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordevia.android.preference.CheckBoxPreference;
import com.lordevia.android.preference.ListPreference;
import com.lordevia.android.preference.MenuPreference;
import com.lordevia.android.preference.PreferenceTitle;
import com.lordevia.service.android.DimWakeLock;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.SettingsScreens;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.AudioStreamIntent;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.util.LocaleSwitcher;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.intent.DrowsinessActivationIntent;
import com.fenlerix.android.icoyote.intent.MotoModeIntent;
import com.fenlerix.android.icoyote.intent.NightModeIntent;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.n3.app.N3Application;
import com.fenlerix.android.ui.broadcast.BooleanListener;
import com.fenlerix.android.ui.broadcast.GeneralMuteBroadcastReceiver;
import com.fenlerix.android.ui.intent.LanguageIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

import java.util.ArrayList;

public abstract class AbstractSettingsFragment extends PreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
    BooleanListener, ThemeListener {

  /**
   * True when guidance voice is muted. It is read in onResume from the stored "guidance_announce"
   * setting, and flipped by the guidance button and the "guidance_announce" preference.
   */
  boolean guidanceMuted;

  private final int defaultLevel;

  // View settings common fields.
  private ImageButton backButton;
  private ImageButton closeButton;
  private ImageButton appMuteButton;
  private ImageButton guidanceMuteButton;
  private ImageButton exitButton;

  private ImageView topBackground;
  private ImageView bottomBackground;
  private ImageView bottomShadow;

  private ListView listView;
  /**
   * Created once in onCreate, acquired in onResume and released in onPause, so it is held only
   * while the fragment is resumed.
   */
  private DimWakeLock lifecycleHelper;
  /**
   * Built with this fragment as its BooleanListener, so its reports arrive in onFlagChanged. It is
   * registered only between onResume and onPause.
   */
  private GeneralMuteBroadcastReceiver muteReceiver;

  /**
   * Set by the app-mute button and cleared on the next onFlagChanged, so onFlagChanged can tell a
   * mute change this screen asked for from one made elsewhere.
   */
  boolean muteRequested;
  /**
   * Last general mute state reported through onFlagChanged. The app-mute click handler reads it to
   * request the opposite state.
   */
  boolean appMuted;

  {
    defaultLevel = 7;
    guidanceMuted = false;
  }

  /**
   * Subclass layout. onCreateView and onThemeChanged look up android.R.id.list, top_background,
   * bottom_background, bottom_shadow, back_button, close_button, app_mute_button,
   * guidance_mute_button and exit_button in it. Apart from the list, they use these views without
   * null checks, so each id must be present.
   */
  protected abstract int getLayoutId();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both helpers are made once per fragment instance so that the onResume/onPause pairs reuse
    // the same objects and unregister exactly what they registered.
    lifecycleHelper = new DimWakeLock(getActivity());
    muteReceiver = new GeneralMuteBroadcastReceiver(this);
  }

  /**
   * Returns the preferences XML of this screen; the alert screen depends on the
   * service level of the current country.
   */
    protected final int getPreferencesResource() {

        int settingsXml = SettingsScreens.getSettingsXml(getArguments());
        if(settingsXml == R.xml.setting_alert) {
            final CountryServerUpdateIntent intent = (CountryServerUpdateIntent) CustomLocalBroadcastManager
                      .getInstance().getStickyIntent("CountryServerUpdateIntent");
            if(intent != null) {
              // Example: a sticky intent with serviceLevel 2 keeps setting_alert. Level 1, a
              // missing extra (read as -1) or no sticky intent at all gives setting_alert_fr.
              // Screens other than the alert screen pass through unchanged.
              switch (intent.getIntExtra("serviceLevel", -1)) {
                case 2:
                  settingsXml = R.xml.setting_alert;
                  break;
                default:
                  settingsXml = R.xml.setting_alert_fr;
                  break;
              }
            }
            else {
              settingsXml = R.xml.setting_alert_fr;
            }
        }

        return settingsXml;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        final View animatedRootView = inflater.inflate(getLayoutId(), container, false);
        listView = (ListView) animatedRootView.findViewById(android.R.id.list);
        topBackground = (ImageView) animatedRootView.findViewById(R.id.top_background);
        bottomBackground = (ImageView) animatedRootView.findViewById(R.id.bottom_background);
        bottomShadow = (ImageView) animatedRootView.findViewById(R.id.bottom_shadow);

        backButton = (ImageButton) animatedRootView.findViewById(R.id.back_button);
        closeButton = (ImageButton) animatedRootView.findViewById(R.id.close_button);

        appMuteButton = (ImageButton) animatedRootView.findViewById(R.id.app_mute_button);
        guidanceMuteButton = (ImageButton) animatedRootView.findViewById(R.id.guidance_mute_button);
        exitButton = (ImageButton) animatedRootView.findViewById(R.id.exit_button);

        // The cast requires the hosting activity to be a SettingsActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingsActivity) getActivity()).goBack();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpNavigator.finishWithResult(getActivity());
            }
        });

        // Stores the opposite of the last reported state and broadcasts the matching action. For
        // example, with appMuted false it saves mute true and sends MUTE_GENERAL. appMuted and the
        // icon are not touched here; they change when muteReceiver reports the new state to
        // onFlagChanged.
        appMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteRequested = true;
                CoyoteApplication.getInstance().getPreferences().setSoundMuteState(!appMuted);
                CustomLocalBroadcastManager.getInstance().sendBroadcast(new SoundIntent((appMuted) ? SoundIntent.SoundAction.UNMUTE_GENERAL : SoundIntent.SoundAction.MUTE_GENERAL));
            }
        });

        // Toggles guidance, then persists the inverse as the announce flag, tells the guidance
        // engine, redraws the icon and sets the checkbox to match. For example, unmuted becomes
        // muted, "guidance_announce" is stored false and the checkbox is unchecked. The
        // "guidance_announce" preference must be on the current screen for the cast and the
        // setChecked call.
        guidanceMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidanceMuted = !guidanceMuted;
                CoyoteApplication.getInstance().getPreferences().setGuidanceAnnounce(!guidanceMuted);
                CoyoteGuidance.getInstance().setVoiceMuted(guidanceMuted);
                updateGuidanceButton();
                CheckBoxPreference guidanceAnnounce = (CheckBoxPreference)findPreference("guidance_announce");
                guidanceAnnounce.setChecked(!guidanceMuted);
            }
        });

        // Sets the application's shutdown mode to SHUTDOWN before finishing.
        // overridePendingTransition comes after finish so the fade-out applies to this exit.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICoyoteNewApplication.getInstance().setShutdownMode(ICoyoteNewApplication.ShutdownMode.SHUTDOWN);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_anim, R.anim.fadeout);
            }
        });

      // Without arguments, the buttons keep the visibility set in the layout. On the root settings
      // screen, showBackButton true shows only Back among these four buttons, and false hides Back
      // and shows mute, guidance and exit. Every other screen shows only Back. The close button is
      // never changed here.
      final Bundle args = getArguments();
      if(args != null) {
        int settingsXml = SettingsScreens.getSettingsXml(args);
        final boolean iSettingSettings = settingsXml == R.xml.setting_settings;

        if (iSettingSettings) {
          final boolean showBackButton = args.getBoolean("showBackButton");
          backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
          appMuteButton.setVisibility(showBackButton ? View.GONE : View.VISIBLE);
          guidanceMuteButton.setVisibility(showBackButton ? View.GONE : View.VISIBLE);
          exitButton.setVisibility(showBackButton ? View.GONE : View.VISIBLE);
        }
        else {
          backButton.setVisibility(View.VISIBLE);
          appMuteButton.setVisibility(View.GONE);
          guidanceMuteButton.setVisibility(View.GONE);
          exitButton.setVisibility(View.GONE);
        }
      }

      return animatedRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so onSharedPreferenceChanged runs only
        // between start and stop.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // onStop and a language change both set the screen to null, so the XML is normally
        // inflated again here on each start. The alert screen's choice is therefore re-evaluated
        // from the current sticky country intent each time.
        if (getPreferenceScreen() == null) {
            addPreferencesFromResource(getPreferencesResource());
        } else {
            setPreferenceScreen(getPreferenceScreen());
        }

        PreferenceScreen root = getPreferenceScreen();
        if (root != null) {
            // Notifies every MenuPreference on the screen, including those nested in groups, that
            // it is now shown. onStop sends the matching hide.
            AbstractSettingsFragment.showMenuPreferences(root);

            // Any title left from a kept screen is removed first, so only one title row exists
            // under the "preferenceTitle" key.
            Preference preferenceTitle = findPreference("preferenceTitle");
            if (preferenceTitle != null) {
                root.removePreference(preferenceTitle);
            }

            preferenceTitle = new PreferenceTitle(getActivity());
            CharSequence title = getPreferenceScreen().getTitle();
            // A screen without a title gets an empty title rather than failing on toString.
            if (title == null) {
                title = "";
            }
            ((PreferenceTitle) preferenceTitle).setTitle(title.toString());
            preferenceTitle.setKey("preferenceTitle");
            // An order of -1 sorts the title row ahead of the preferences loaded from XML.
            preferenceTitle.setOrder(-1);
            root.addPreference(preferenceTitle);
        }

        // Keys handled in onPreferenceChange. These lists must match the ones in onStop so that
        // every listener set here is removed there.
        final ArrayList<String> listLanguageMap = new ArrayList<>();
        listLanguageMap.add("language");
        listLanguageMap.add("map_display_preference");
        listLanguageMap.add("audiostream");

        final ArrayList<String> listPreferences = new ArrayList<>();
        listPreferences.add("map_mode_on_start_activation");
        listPreferences.add("automatic_night_mode");
        listPreferences.add("motorcycle_mode");
        listPreferences.add("night_mode");
        listPreferences.add("drowsiness_warning");
        listPreferences.add("guidance_announce");

        getActivity().getApplication();
        for (final String key : listLanguageMap) {
            // If any of these three keys is present, it must be the app's ListPreference type, or
            // the cast fails.
            final ListPreference listPreference = (ListPreference) findPreference(key);
            if (listPreference != null) {
                listPreference.setOnPreferenceChangeListener(this);
            }
        }

        for (final String key : listPreferences) {
            final Preference p = findPreference(key);
            if (p != null) {
                p.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public void onStop() {
        PreferenceScreen root = this.getPreferenceScreen();
        if (root != null) {
            // Tells each MenuPreference it is hidden before the screen is cleared below.
            AbstractSettingsFragment.hideMenuPreferences(root);
        }
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        final ArrayList<String> listLanguageMap = new ArrayList<>();
        listLanguageMap.add("language");
        listLanguageMap.add("map_display_preference");
        listLanguageMap.add("audiostream");

        final ArrayList<String> listPreferences = new ArrayList<>();
        listPreferences.add("map_mode_on_start_activation");
        listPreferences.add("automatic_night_mode");
        listPreferences.add("motorcycle_mode");
        listPreferences.add("night_mode");
        listPreferences.add("drowsiness_warning");
        listPreferences.add("guidance_announce");

        getActivity().getApplication();
        for (final String key : listLanguageMap) {
            final ListPreference listPreference = (ListPreference) findPreference(key);
            if (listPreference != null) {
                listPreference.setOnPreferenceChangeListener(null);
            }
        }

        for (final String key : listPreferences) {
            final Preference p = findPreference(key);
            if (p != null) {
                p.setOnPreferenceChangeListener(null);
            }
        }
        // Dropping the screen makes the next onStart inflate the XML again.
        setPreferenceScreen(null);
        super.onStop();
    }

    /**
     * Depth-first walk of the preference tree. A MenuPreference is notified but its own children
     * are not visited, because the group branch is an else.
     */
    private static void showMenuPreferences(PreferenceGroup root) {
        final int preferencesCount = root.getPreferenceCount();
        for (int i = 0; i < preferencesCount; i++) {
            final Preference p = root.getPreference(i);
            if (p instanceof MenuPreference) {
                ((MenuPreference) p).onShow();
            } else if (p instanceof PreferenceGroup) {
                AbstractSettingsFragment.showMenuPreferences((PreferenceGroup) p);
            }
        }
    }

    private static void hideMenuPreferences(PreferenceGroup root) {
        final int preferencesCount = root.getPreferenceCount();
        for (int i = 0; i < preferencesCount; i++) {
            final Preference p = root.getPreference(i);
            if (p instanceof MenuPreference) {
                ((MenuPreference) p).onHide();
            } else if (p instanceof PreferenceGroup) {
                AbstractSettingsFragment.hideMenuPreferences((PreferenceGroup) p);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with release in onPause.
        lifecycleHelper.acquire();
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        // The receiver is registered here, so onFlagChanged updates arrive only while the fragment
        // is resumed.
        CustomLocalBroadcastManager.getInstance().registerReceiver(muteReceiver, GeneralMuteBroadcastReceiver.createIntentFilter());
        // Guidance counts as muted when the stored "guidance_announce" setting is off. The icon is
        // refreshed straight away to match.
        guidanceMuted = !getPreferenceManager().getSharedPreferences().getBoolean("guidance_announce", true);
        updateGuidanceButton();
    }

    @Override
    public void onPause() {
        // Teardown mirrors onResume: receiver, then theme listener, then wake lock.
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(muteReceiver);
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        lifecycleHelper.release();
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        new StringBuilder().append("onPreferenceChange(")
        .append(preference.getKey())
        .append(")");

        final N3Application app = N3Application.getInstance2();
        final N3Application appTemp = N3Application.getInstance2();
        new StringBuilder().append("onPreferenceHasChanged(")
                .append(preference.getKey())
                .append(")");

          // Applies the new locale to the application resources and drops the current screen so
          // its texts are inflated again in the new language on the next start. It passes the
          // value to the sound manager and posts a sticky LanguageIntent.
          if ("language".equals(preference.getKey())) {
              final String country = (String) newValue;
              LocaleSwitcher.setLocale(country, appTemp.getResources());
              setPreferenceScreen(null);
              CoyoteSoundManager.onStringReceived(country);
              CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new LanguageIntent());
          } else if ("map_display_preference".equals(preference.getKey())) {
          } else if ("audiostream".equals(preference.getKey())) {
              final String mode = (String) newValue;
              // Only "STREAM_NOTIFICATION" selects the notification stream. "STREAM_MUSIC" and any
              // other value fall back to the music stream. The result is posted as a sticky
              // AudioStreamIntent.
              int audiostreamValue = AudioManager.STREAM_MUSIC;
              if ("STREAM_MUSIC".equals(mode)) {
                  audiostreamValue = AudioManager.STREAM_MUSIC;
              } else if ("STREAM_NOTIFICATION".equals(mode)) {
                  audiostreamValue = AudioManager.STREAM_NOTIFICATION;
              }
              CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new AudioStreamIntent(audiostreamValue));
          }
          else if ("automatic_night_mode".equals(preference.getKey()))
          {
            // A value that is not a Boolean counts as false. Turning automatic mode off falls back
            // to the stored manual "night_mode" setting: if it is true, ManualActivated is sent,
            // otherwise ManualDesactivated.
            final boolean enabled = (newValue instanceof Boolean) ? (Boolean) newValue : false;
            if (enabled)
            {
              CustomLocalBroadcastManager.getInstance().sendBroadcast(new NightModeIntent(NightModeIntent.NightMode.Automatic));
            }
            else
            {
              if (getPreferenceManager().getSharedPreferences().getBoolean("night_mode", false))
              {
                CustomLocalBroadcastManager.getInstance().sendBroadcast(new NightModeIntent(NightModeIntent.NightMode.ManualActivated));
              }
              else
              {
                CustomLocalBroadcastManager.getInstance().sendBroadcast(new NightModeIntent(NightModeIntent.NightMode.ManualDesactivated));
              }
            }
          }
          else if("night_mode".equals(preference.getKey()))
          {
            // Like the two branches below it, this maps a Boolean toggle to an Activated or
            // Desactivated broadcast, treating a non-Boolean value as off.
            final boolean activated = (newValue instanceof Boolean) ? (Boolean) newValue : false;
            if(activated)
            {
              CustomLocalBroadcastManager.getInstance().sendBroadcast(new NightModeIntent(NightModeIntent.NightMode.ManualActivated));
            }
            else
            {
              CustomLocalBroadcastManager.getInstance().sendBroadcast(new NightModeIntent(NightModeIntent.NightMode.ManualDesactivated));
            }
          }
          else if ("motorcycle_mode".equals(preference.getKey())) {
              final boolean activated = (newValue instanceof Boolean) ? (Boolean) newValue : false;
              if(activated)
              {
                CustomLocalBroadcastManager.getInstance().sendBroadcast(new MotoModeIntent(MotoModeIntent.MotoMode.Activated));
              }
              else
              {
                CustomLocalBroadcastManager.getInstance().sendBroadcast(new MotoModeIntent(MotoModeIntent.MotoMode.Desactivated));
              }
          }
          else if("drowsiness_warning".equals(preference.getKey()))
          {
            final boolean activated = (newValue instanceof Boolean) ? (Boolean) newValue : false;
            if(activated)
            {
              CustomLocalBroadcastManager.getInstance().sendBroadcast(new DrowsinessActivationIntent(DrowsinessActivationIntent.DrowsinessActivation.Activated));
            }
            else
            {
              CustomLocalBroadcastManager.getInstance().sendBroadcast(new DrowsinessActivationIntent(DrowsinessActivationIntent.DrowsinessActivation.Desactivated));
            }
          }
          else if ("guidance_announce".equals(preference.getKey())) {
            // A checked announce box means guidance is not muted, so muted is the negation. A
            // non-Boolean value leaves guidance unmuted. The guidance engine and icon are updated
            // the same way as in the guidance button handler.
            guidanceMuted = newValue instanceof Boolean ? !(Boolean) newValue : false;
            CoyoteGuidance.getInstance().setVoiceMuted(guidanceMuted);
            updateGuidanceButton();
          }

        // Runs for every key, handled or not. This is before the new value is saved, and
        // onSharedPreferenceChanged syncs again after the save.
        app.syncSettings();

        // Returning true accepts the value, so the preference goes on to persist it.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Only taps that open a nested PreferenceScreen notify the sound manager. The default
        // handling then opens the screen.
        if (PreferenceScreen.class.isInstance(preference)) {
            CoyoteSoundManager.onSettingsChanged();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final N3Application app = N3Application.getInstance2();
        new StringBuilder().append("AbstractSettingFragment onSharedPreferenceChanged(")
        .append(key).append(")");

        // Runs for every stored change while the fragment is started, whichever screen made it.
        app.syncSettings();

        if ("touch_beep".equalsIgnoreCase(key)) {
            // The sound manager's muted state is the opposite of "touch_beep": true or false gives
            // unmuted or muted, and a missing key reads as false, so sounds are muted.
            CoyoteSoundManager.setMutedState(!sharedPreferences.getBoolean(key, false));
        }
    }

    @Override
    public void onThemeChanged(ThemeManager manager, String themeName, boolean isNightTheme) {

        if(listView != null) {
            // Converts 20dp to pixels for the divider inset. For example, at density 2.0 the
            // separator is inset by 40px on the left and right.
            int thickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            final Drawable separator = new InsetDrawable(manager.getDrawable("SettingsSeparator"), thickness, 0, thickness, 0);
            listView.setDivider(separator);

            // The selector shows the pressed image while an item is pressed and the background
            // colour in all other states.
            final Drawable pressedSettingsItem = StateListDrawableBuilder.create()
                    .addState(manager.getDrawable("SettingsItemPressed"), StateListDrawableBuilder.State.PRESSED)
                    .addState(manager.getColorDrawable("SettingsBackgroundColor"), StateListDrawableBuilder.State.ALL).build();
            listView.setSelector(pressedSettingsItem);
        }


        // The views below come from onCreateView, so this method relies on theme callbacks
        // arriving only after the view exists, which the onResume registration provides.
        Drawable stateDrawable;

        // close button
        stateDrawable = StateListDrawableBuilder.create().addState(manager.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        closeButton.setImageDrawable(stateDrawable);

        bottomBackground.setImageDrawable(manager.getDrawable("JumpMenuBackground"));
        stateDrawable = StateListDrawableBuilder.create().addState(manager.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        backButton.setImageDrawable(stateDrawable);

        // These two icons depend on the current mute states, so they are rebuilt through helpers
        // that read those fields rather than being set from fixed names here.
        updateGuidanceButton();
        updateAppMuteButton();

        stateDrawable = StateListDrawableBuilder.create().addState(manager.getDrawable("JumpMenuShutdownButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("JumpMenuShutdownButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        exitButton.setImageDrawable(stateDrawable);

        topBackground.setImageDrawable(manager.getDrawable("SettingsTopBackground"));
        bottomShadow.setImageDrawable(manager.getDrawable("SearchBottomShadow"));


    }

    /**
     * Builds a two-state drawable from theme names: the first image for PRESSED, the second for
     * NOT_PRESSED.
     */
    private static Drawable createStateDrawable(ThemeManager manager, String drawablePressed, String drawableNormal)
    {
      return StateListDrawableBuilder.create()
                              .addState(manager.getDrawable(drawablePressed), StateListDrawableBuilder.State.PRESSED)
                              .addState(manager.getDrawable(drawableNormal), StateListDrawableBuilder.State.NOT_PRESSED)
                              .build();
    }

    /**
     * Chooses the mute or unmute image pair from guidanceMuted and reads images from the
     * application-wide ThemeManager. It is called from the click handler, onPreferenceChange,
     * onResume and onThemeChanged, and needs guidanceMuteButton to exist.
     */
    final void updateGuidanceButton() {
      final ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
      guidanceMuteButton.setImageDrawable(createStateDrawable(
                                            themeManager,
                                            guidanceMuted ? "JumpMenuGuidanceMuteButtonPressed" : "JumpMenuGuidanceUnmuteButtonPressed",
                                            guidanceMuted ? "JumpMenuGuidanceMuteButton" : "JumpMenuGuidanceUnmuteButton"));

    }

    /**
     * Same as updateGuidanceButton, but the image pair follows appMuted.
     */
    private void updateAppMuteButton()
    {
      final ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
      appMuteButton.setImageDrawable(createStateDrawable(
          themeManager,
          appMuted ? "JumpMenuMuteAppButtonPressed" : "JumpMenuUnmuteAppButtonPressed",
          appMuted ? "JumpMenuMuteAppButton" : "JumpMenuUnmuteAppButton"));
    }

    /**
     * Receives each new general mute state from muteReceiver. Example: with appMuted true, a tap
     * sets muteRequested and sends UNMUTE_GENERAL. The report of false then clears appMuted,
     * redraws the icon and calls onSettingsChanged. A report of true, or an unmute this screen did
     * not request, skips that call. muteRequested is cleared after every report.
     */
    @Override
    public final void onFlagChanged(boolean flag) {
        appMuted = flag;
        updateAppMuteButton();
        if(muteRequested && !flag) {
            CoyoteSoundManager.onSettingsChanged();
        }
        muteRequested = false;
    }

}
