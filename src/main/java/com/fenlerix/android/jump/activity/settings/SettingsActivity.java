/*
 * Hosts the settings screens as fragments in one placeholder, keeps a back stack of them, and
 * shows a confirm panel for resetting settings. onResume pushes the root settings fragment and
 * registers three listeners: theme, menu-event broadcasts and shared preferences. onPause removes
 * them and empties the back stack, so each resume starts from a single root entry. Menu events
 * either push a fragment named by class or go back, and going back from the root finishes the
 * activity. Preference changes are forwarded to a tracker, and a confirm sets a restart shutdown
 * mode and starts another activity.
 */
package com.fenlerix.android.jump.activity.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.android.SettingsFragmentWithIcon;
import com.fenlerix.android.SettingsScreens;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication.ShutdownMode;
import com.fenlerix.android.jump.activity.MenuActivity;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.view.component.OnConfirmListener;
import com.fenlerix.android.jump.view.component.ValidationView;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.broadcast.MenuEventBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.MenuEventListener;
import com.fenlerix.android.ui.intent.MenuEventIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.TextImageButton;

import java.io.File;

public class SettingsActivity extends MenuActivity implements
                                                   SharedPreferences.OnSharedPreferenceChangeListener,
                                                   OnConfirmListener,
                                                   MenuEventListener,
                                                   ThemeListener {

    private MenuEventBroadcastReceiver menuEventReceiver;

    /**
     * Package-private, like validationView and destinationManager, so other classes in this
     * package can reach it; showQuestion makes it visible.
     */
    LinearLayout questionLayout;
    private TextView questionText;
    private TextImageButton yesButton;
    private ImageView questionIcon;
    private FrameLayout settingsLayout;
    private TextImageButton noButton;
    ValidationView validationView;

    DestinationManager destinationManager;

    /**
     * Both constructors create the broadcast receiver so it exists before onResume registers it;
     * this one also passes the menu styling values to the parent.
     */
    public SettingsActivity(int imageIndex, int activeTextColor, int defaultTextColor, int level) {
        super(imageIndex, activeTextColor, defaultTextColor, level);
        initReceiver();
    }

    public SettingsActivity() {
        super();
        initReceiver();
    }

    private void initReceiver() {
        menuEventReceiver = new MenuEventBroadcastReceiver(this);
    }

    /**
     * Inflates the page and caches the question panel's views. It sets their texts, registers this
     * activity with the validation view, and attaches the reset confirm and cancel listeners to
     * the yes and no buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);

        destinationManager = DestinationManager.getInstance();

        settingsLayout = (FrameLayout)findViewById(R.id.settings_layout);

        validationView = findViewById(R.id.validation_view);

        questionLayout = findViewById(R.id.question_layout);
        questionText = (TextView) questionLayout.findViewById(R.id.question_text);
        questionIcon = (ImageView) questionLayout.findViewById(R.id.question_icon);

        validationView.setFavoriteText(getApplicationContext().getString(R.string.settings_successfully_reinitialized));
        questionText.setText(R.string.settings_delete_question);
        validationView.setValidationDisplayListener(this);

        yesButton = (TextImageButton) questionLayout.findViewById(R.id.question_yes_button);
        noButton = (TextImageButton)questionLayout.findViewById(R.id.question_no_button);
        noButton.setOnClickListener(new ResetCancelClickListener(this));
        yesButton.setOnClickListener(new ResetConfirmClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The launching intent must carry extras, because they are reused as the root fragment's
        // arguments with the settings key added under "setting".
        Bundle arguments = getIntent().getExtras();
        arguments.putString("setting", SettingsScreens.SETTINGS_KEY);
        Fragment fragment = Fragment.instantiate(SettingsActivity.this, SettingsFragmentWithIcon.class.getName(), arguments);
        // Adds the root to the back stack, giving a count of 1, which goBack treats as the bottom.
        showFragment(fragment);

        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        CustomLocalBroadcastManager.getInstance().registerReceiver(menuEventReceiver,
                                                                   MenuEventBroadcastReceiver.createFilter());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(menuEventReceiver);
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        FragmentManager fragmentManager = getFragmentManager();
        // Pops every entry, the first included. executePendingTransactions applies this at once,
        // so the next onResume pushes a fresh root onto an empty stack rather than stacking a
        // second root.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
        super.onPause();
    }

    /**
     * Applies colours and drawables looked up by key to the page background, the question panel
     * and both buttons. Each button gets a pressed/normal image pair plus normal and pressed text
     * colours.
     */
    @Override
    public final void onThemeChanged(ThemeManager themeManager, String themeName, boolean isNight) {
        settingsLayout.setBackgroundColor(themeManager.getColor("SettingsBackgroundColor"));
        questionLayout.setBackgroundColor(themeManager.getColor("FavoriteValidationBackgroundColor"));
        questionText.setTextColor(themeManager.getColor("FavoriteValidationTextColor"));
        questionIcon.setImageDrawable(themeManager.getDrawable("FavoritesQuestionIcon"));
        validationView.setFavoriteIcon(themeManager.getDrawable("FavoritesValidationIcon"));

        StateListDrawable stateListDrawable;

        stateListDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("FavoritesBlueButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("FavoritesBlueButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        yesButton.setImageDrawable(stateListDrawable);
        yesButton.setTextColor(themeManager.getColor("FavoriteBlueButtonTextColor"));
        yesButton.setTextColorPressed(themeManager.getColor("FavoriteBlueButtonPressedTextColor"));

        stateListDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("FavoritesGreyButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("FavoritesGreyButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();

        noButton.setImageDrawable(stateListDrawable);
        noButton.setTextColor(themeManager.getColor("FavoriteGreyButtonTextColor"));
        noButton.setTextColorPressed(themeManager.getColor("FavoriteGreyButtonPressedTextColor"));
    }

    /**
     * An empty or null fragment name means go back. Otherwise the name is a Fragment class name,
     * instantiated with the event's extras, or with null arguments when there is no event. Any
     * exception, such as a class that cannot be instantiated, is caught and ignored, leaving the
     * current screen shown.
     */
    @Override
    public final void onMenuEvent(String fragmentName, MenuEventIntent menuEvent) {
        try {
            if (TextUtils.isEmpty(fragmentName)) {
                goBack();
            } else {
                Bundle args = (menuEvent == null) ? null : menuEvent.getExtras();
                Fragment fragment = Fragment.instantiate(this, fragmentName, args);
                showFragment(fragment);
            }
        } catch (Exception e) {

        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.settingsPlaceHolder, fragment, null);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved,
        // but this transaction is lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * With two or more entries it pops one; with one (the root) or none it finishes the activity.
     * Example: the root plus one sub-screen gives a count of 2, so the sub-screen is popped.
     */
    public final void goBack() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Reads the raw stored value through getAll, so it may be of any preference type, or null when
     * the key was removed, and passes it with the key to the tracker.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Object value = sharedPreferences.getAll().get(key);
        JumpTrackerProxy.getTracker().trackProperty(key, value);
    }

    public final void showQuestion() {
        questionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory.
     */
    final void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Sets the application shutdown mode to RESTART, then starts N3Activity.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to the front and finishes
     * the activities above it.
     */
    @Override
    public final void onConfirm() {
        // ask N3 to close and come back when necessary
        ICoyoteNewApplication.getInstance().setShutdownMode(ICoyoteNewApplication.ShutdownMode.RESTART);
        Intent npmsIntent = new Intent(getApplicationContext(), N3Activity.class);
        npmsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(npmsIntent);
    }
}
