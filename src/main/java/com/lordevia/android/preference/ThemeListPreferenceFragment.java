/*
 * Shows a single-choice list of theme downloads in a settings screen, applies an installed theme
 * when its row is picked, and restyles its own views whenever the theme manager reports a change.
 * The theme key passed in the arguments picks the initially selected row and is handed to the
 * adapter. onViewCreated binds the views, onResume builds the adapter and subscribes to the
 * adapter and theme manager, and onPause undoes those subscriptions and drops the adapter.
 * Controller key actions move or click the selection through the list view.
 */
package com.lordevia.android.preference;

import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ClickImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeDownload;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeState;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

import java.util.Iterator;

public class ThemeListPreferenceFragment extends PromptPreferenceFragment implements AdapterView.OnItemClickListener, ThemeListener {
    /**
     * Index of the first download whose key matches themeKey, or -1 until onResume finds one; this
     * class never resets it, so once set, later resumes skip the search.
     */
    protected int selectedPosition = -1;

    /**
     * Key of the currently chosen theme, read from the EXTRA_TEXT argument; compared with each
     * download's key and passed as a string to the adapter.
     */
    protected CharSequence themeKey;

    /**
     * Name of the theme drawable shown in the icon view; onThemeChanged loads it only when it is
     * non-empty.
     */
    private String iconResource;
    private FrameLayout baseLayout;
    private LinearLayout backgroundLayout;
    private TextView titleView;
    private ImageView iconView;
    protected ManualModeListView listView;

    private ImageView topBackground;
    private ImageView bottomBackground;
    private ImageView bottomShadow;
    private ClickImageButton closeButton;
    private ClickImageButton backButton;

    private ThemeDownloadAdapter adapter;

    private boolean ready;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        themeKey = getArguments().getCharSequence(Intent.EXTRA_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_list_preference, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseLayout = (FrameLayout) view.findViewById(R.id.base_layout);
        backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
        titleView = (TextView) view.findViewById(android.R.id.title);
        iconView = (ImageView) view.findViewById(R.id.icon);
        listView = (ManualModeListView) view.findViewById(android.R.id.list);
        topBackground = (ImageView) view.findViewById(R.id.top_background);
        bottomBackground = (ImageView) view.findViewById(R.id.bottom_background);
        bottomShadow = (ImageView) view.findViewById(R.id.bottom_shadow);
        closeButton = (ClickImageButton) view.findViewById(R.id.close_button);
        backButton = (ClickImageButton) view.findViewById(R.id.back_button);
        // The back button casts the host to SettingsActivity, so a click under any other host
        // activity throws ClassCastException.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((SettingsActivity)getActivity()).goBack();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                JumpNavigator.finishWithResult(getActivity());
            }
        });
        // Single choice mode lets the list mark one row, matching the one active theme.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ready = true;

        // Without a title argument the title view keeps whatever text the layout gives it.
        String title = getArguments().getString(Intent.EXTRA_TITLE);
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On recherche la position selectionnee
        if (listView != null){
            int index = 0;

            // Walks the downloads in order and stops at the first match, so duplicate keys resolve
            // to the earliest index; e.g. keys [a, b, b] with themeKey b: a fails and index
            // becomes 1, then b matches and selectedPosition becomes 1.
            Iterator<ThemeDownload> i = ThemeDownloader.getInstance(getActivity()).getDownloads().iterator();
            while (i.hasNext() && selectedPosition == -1){
                ThemeDownload download = i.next();
                if (download.getThemeKey().equals(themeKey)){
                    selectedPosition = index;
                }
                index++;
            }

            // On cree l'adapter
            adapter = new ThemeDownloadAdapter(getActivity(), themeKey.toString());
            // A fresh adapter is built on every resume because onPause releases the previous one.
            listView.setAdapter(adapter);

            // On binde la position selectionnee
            if (selectedPosition >= 0){
                listView.setSelection(selectedPosition);
            }
        }

        // Registered after the adapter is attached and unregistered in onPause before it is
        // released, keeping each register paired with one unregister.
        adapter.registerListeners();

        // From here until onPause, theme changes reach onThemeChanged, which restyles the bound
        // views.
        CoyoteApplication.getInstance().getThemeManager().addListener(this);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        // On retire les listeners de l'adapter
        adapter.unregisterListeners();

        CoyoteApplication.getInstance().getThemeManager().removeListener(this);

        // On retire les listeners
        listView.setOnItemClickListener(null);

        // On lâche l'adapter
        listView.setAdapter(null);
        // onResume creates a new adapter, so every onPause needs a preceding onResume to have set
        // this field.
        adapter = null;

        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Items supplied by the adapter are cast to ThemeDownload.
        ThemeDownload download = (ThemeDownload) parent.getItemAtPosition(position);

        // Rows whose state is anything other than INSTALLED are ignored by this handler.
        if (download.getState() == ThemeState.INSTALLED) {

            String newPack = download.getThemeKey();
            // Read before saveString so the previous pack can be compared with the new one; a
            // missing preference yields the empty default.
            String oldPack = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getString("pack", "");

            saveString(newPack);

            // Theme and skin both switch only when both keys are non-empty and differ, so an unset
            // old pack or picking the already active key skips the switch.
            if (oldPack != null && newPack != null && !oldPack.isEmpty() && !newPack.isEmpty() && !oldPack.equals(newPack)) {
                CoyoteApplication.getInstance().getThemeManager().setTheme(download.getThemeKey());
                CoyoteApplication.getInstance().getThemeManager().setSkin(download.getThemeKey());
            }

            // The key is also stored as "audiopack" through this fragment's PreferenceManager;
            // commit writes it synchronously.
            getPreferenceManager().getSharedPreferences().edit().putString("audiopack", newPack).commit();

            getActivity();
            // Runs after every installed pick, whether or not the theme was switched.
            MenuPreference.sendMenuEvent();
        }
    }


    // Control the onAction click on the menu
    @Override
    public final boolean onAction(MLKeyEventController.MLAction action){
        // Enter clicks the selected row, rotate-left moves up, short-right and rotate-right both
        // move down, and short-left sends the menu event; every action returns true, handled or
        // not.
        switch (action)
        {
            case MLActionShortEnter:
                listView.clickSelected();
                break;
            case MLActionShortLeft:
                getActivity();
                MenuPreference.sendMenuEvent();
                break;
            case MLActionRotateLeft:
                listView.selectPrevious();
                break;
            case MLActionShortRight:
                listView.selectNext();
                break;
            case MLActionRotateRight:
                listView.selectNext();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void onThemeChanged(ThemeManager theme, String themePackage, boolean sync) {
        if (baseLayout != null) {
            // Colors and drawables are looked up by name on each call, so the views follow the
            // active theme without recreating the fragment.
            baseLayout.setBackgroundColor(theme.getColor("SettingsBackgroundColor"));
        }
        else {
            new StringBuilder("BaseLayout is null for PreferenceCategory: ").append((Object) getTitle());
        }

        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundDrawable(theme.getDrawable("SettingsCategoryBackground"));
        }
        else {
            new StringBuilder("BackgroundLayout is null for PreferenceCategory: ").append((Object) getTitle());
        }

        if (titleView != null) {
            titleView.setTextColor(theme.getColor("SettingsCategoryTextColor"));
        }
        else {
            new StringBuilder("Title is null for PreferenceCategory: ").append((Object) getTitle());
        }

        if (iconView != null) {
            // StringUtils.isNotEmpty rejects both null and empty names, so the icon keeps its
            // previous image in those cases.
            if (org.apache.commons.lang.StringUtils.isNotEmpty(iconResource)) {
                iconView.setImageDrawable(theme.getDrawable(iconResource));
            }
            else {
                new StringBuilder("IconResource is empty for PreferenceCategory: ").append((Object) getTitle());
            }
        }
        else {
            new StringBuilder("Icon is null for PreferenceCategory: ").append((Object) getTitle());
        }

        if (listView != null) {
            // 20 dp converted to pixels for the current density, e.g. 40 px at density 2.0; used
            // as the left and right inset so separators stop short of the list edges.
            int side_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            listView.setDivider(
                new InsetDrawable(
                        theme.getDrawable("SettingsSeparator"),
                        side_padding,
                        0,
                        side_padding,
                        0
                )
            );
            // The pressed drawable is added before the catch-all ALL state, so rows in other
            // states show the plain background color.
            listView.setSelector(
                StateListDrawableBuilder.create()
                        .addState(theme.getDrawable("SettingsItemPressed"), StateListDrawableBuilder.State.PRESSED)
                        .addState(theme.getColorDrawable("SettingsBackgroundColor"), StateListDrawableBuilder.State.ALL)
                        .build()
            );
        }

        // close button
        StateListDrawable closeDrawable = StateListDrawableBuilder.create()
                .addState(theme.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(theme.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        // The buttons and image views below are used without null checks, so this relies on
        // onViewCreated having bound them; the listener is added only in onResume, after the views
        // exist.
        closeButton.setImageDrawable(closeDrawable);

        bottomBackground.setImageDrawable(theme.getDrawable("JumpMenuBackground"));

        StateListDrawable backDrawable = StateListDrawableBuilder.create()
                .addState(theme.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(theme.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        backButton.setImageDrawable(backDrawable);

        topBackground.setImageDrawable(theme.getDrawable("SettingsTopBackground"));

        bottomShadow.setImageDrawable(theme.getDrawable("SearchBottomShadow"));
    }
}
