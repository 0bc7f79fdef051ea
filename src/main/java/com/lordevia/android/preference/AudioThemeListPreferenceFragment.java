/*
 * A settings screen that lists audio theme downloads in single-choice mode. Picking an installed
 * theme saves its key, applies it as the skin and sends a menu event. The chosen key arrives in
 * the text argument; onResume finds its index among the downloads, builds a fresh adapter and
 * selects that row. onPause tears the adapter down again, so the adapter exists only between the
 * two calls. While resumed, the fragment is registered with the theme manager and restyles its
 * backgrounds, buttons, list divider and selector on each theme change. Rotary and short key
 * actions move the selection, click the selected row, or send the menu event.
 */
package com.lordevia.android.preference;

import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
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
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader.ThemeDownload;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader.ThemeState;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

/**
 * Fragment showing a single-select list of audio themes.
 */
public class AudioThemeListPreferenceFragment extends PromptPreferenceFragment implements
        AdapterView.OnItemClickListener, ThemeListener {
    /**
     * Key of the chosen theme. It is set once in onCreate and is not changed when a row is
     * clicked.
     */
    protected CharSequence themeKey;
    // UI
    protected ManualModeListView listView;
    /**
     * Index of the chosen theme in the download list, or -1 until it is found. Once found, later
     * resumes keep it without rescanning.
     */
    protected int selectedPosition = -1;
    private FrameLayout baseLayout;
    private LinearLayout backgroundLayout;
    private TextView titleView;
    private ImageView iconView;
    private ClickImageButton backButton;
    private ClickImageButton closeButton;
    private ImageView topBackground;
    private ImageView bottomBackground;
    private ImageView bottomShadow;
    private boolean viewCreated;
    /**
     * Name of the theme drawable for the icon. When it is empty, onThemeChanged leaves the icon as
     * it is.
     */
    private String iconResource;

    private ThemeAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry this text extra, because onResume calls toString on it.
        this.themeKey = this.getArguments()
                .getCharSequence("android.intent.extra.TEXT");
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_list_preference, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.baseLayout = (FrameLayout) view.findViewById(R.id.base_layout);
        this.backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
        this.titleView = (TextView) view.findViewById(android.R.id.title);
        this.iconView = (ImageView) view.findViewById(R.id.icon);
        this.listView = (ManualModeListView) view.findViewById(android.R.id.list);
        this.topBackground = (ImageView) view.findViewById(R.id.top_background);
        this.bottomBackground = (ImageView) view.findViewById(R.id.bottom_background);
        this.bottomShadow = (ImageView) view.findViewById(R.id.bottom_shadow);

        this.closeButton = (ClickImageButton) view.findViewById(R.id.close_button);
        this.backButton = (ClickImageButton) view.findViewById(R.id.back_button);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                ((SettingsActivity) getActivity()).goBack();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                JumpNavigator.finishWithResult(getActivity());
            }
        });
        // Single-choice mode lets the list mark exactly one row as checked.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        this.viewCreated = true;

        final String title = this.getArguments()
                .getString("android.intent.extra.TITLE");
        // The title argument is optional; without it, the title text from the layout stays.
        if (title != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listView != null) {
            int i = 0;

            for (final ThemeDownload themeDownload : AudioThemeDownloader.getInstance(getActivity())
                    .getDownloads()) {
                // Scanning stops once a position is known. For example, with keys A, B, C and
                // themeKey B, index 1 is stored and the next pass breaks.
                if (this.selectedPosition != -1) {
                    break;
                }
                // String.equals is true only when themeKey is itself a String with the same
                // characters. A CharSequence of any other type never matches.
                if (themeDownload.getThemeKey()
                        .equals(themeKey)) {
                    this.selectedPosition = i;
                }
                ++i;
            }

            // A new adapter is built on every resume and receives the key as a String.
            adapter = new ThemeAdapter(getActivity(), themeKey.toString());
            this.listView.setAdapter(adapter);
            if (this.selectedPosition >= 0) {
                this.listView.setSelection(this.selectedPosition);
            }
        }
        // The listening started here is stopped in onPause before the adapter is dropped.
        adapter.startListening();

        CoyoteApplication.getInstance()
                .getThemeManager()
                .addListener(this);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        // Teardown runs in this order: stop the adapter listening, unregister from the theme
        // manager, detach the click listener and adapter, then drop the reference. The next
        // onResume creates a new adapter.
        adapter.stopListening();

        CoyoteApplication.getInstance()
                .getThemeManager()
                .removeListener(this);
        this.listView.setOnItemClickListener(null);
        this.listView.setAdapter(null);
        adapter = null;

        super.onPause();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        final ThemeDownload themeDownload = (ThemeDownload) adapterView.getItemAtPosition(n);
        // Rows whose download is not INSTALLED ignore the click.
        if (themeDownload.getState() == ThemeState.INSTALLED) {
            final String themeKey = themeDownload.getThemeKey();
            this.saveString(themeKey);
            CoyoteApplication.getInstance()
                    .getThemeManager()
                    .setSkin(themeKey);
            getActivity();
            MenuPreference.sendMenuEvent();
        }
    }

    @Override
    public final boolean onAction(final MLAction keyAction) {
        // Rotate right and short right both move to the next row, and rotate left moves to the
        // previous one. Short enter clicks the selected row, which reaches onItemClick. Short left
        // sends the menu event. Every action, handled or not, returns true.
        switch (keyAction) {
            case MLActionRotateLeft:
                listView.selectPrevious();
                break;

            case MLActionRotateRight:
                listView.selectNext();
                break;

            case MLActionShortRight:
                listView.selectNext();
                break;

            case MLActionShortEnter:
                listView.clickSelected();
                break;

            case MLActionShortLeft:
                getActivity();
                MenuPreference.sendMenuEvent();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public final void onThemeChanged(final ThemeManager tm, final String s, final boolean b) {
        // The views found in onViewCreated may be absent from the layout, so each one is
        // null-checked before it is styled.
        if (this.baseLayout != null) {
            this.baseLayout.setBackgroundColor(tm.getColor("SettingsBackgroundColor"));
        } else {
            new StringBuilder("BaseLayout is null for PreferenceCategory: ").append(this.getTitle());
        }
        if (this.backgroundLayout != null) {
            this.backgroundLayout.setBackgroundDrawable(tm.getDrawable("SettingsCategoryBackground"));
        } else {
            new StringBuilder("BackgroundLayout is null for PreferenceCategory: ").append(this.getTitle());
        }
        if (this.titleView != null) {
            this.titleView.setTextColor(tm.getColor("SettingsCategoryTextColor"));
        } else {
            new StringBuilder("Title is null for PreferenceCategory: ").append(this.getTitle());
        }
        if (this.iconView != null) {
            if (org.apache.commons.lang.StringUtils.isNotEmpty(this.iconResource)) {
                this.iconView.setImageDrawable(tm.getDrawable(this.iconResource));
            } else {
                new StringBuilder("IconResource is empty for PreferenceCategory: ").append(this.getTitle());
            }
        } else {
            new StringBuilder("Icon is null for PreferenceCategory: ").append(this.getTitle());
        }
        if (this.listView != null) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 20 dp becomes pixels. At density 2.0, n is
            // 40, and the separator is inset 40 px on the left and right.
            final int n = (int) TypedValue.applyDimension(1, 20.0f, this.getResources()
                    .getDisplayMetrics());
            this.listView.setDivider(new InsetDrawable(tm.getDrawable("SettingsSeparator"),
                    n, 0, n, 0));
            // The pressed drawable is added before the catch-all state. A state list uses the
            // first entry whose state matches.
            final StateListDrawableBuilder stateListDrawableBuilder = StateListDrawableBuilder.create()
                    .addState(tm.getDrawable("SettingsItemPressed"), StateListDrawableBuilder.State.PRESSED)
                    .addState(tm.getColorDrawable("SettingsBackgroundColor"), StateListDrawableBuilder.State.ALL);
            this.listView.setSelector(stateListDrawableBuilder.build());
        }
        // The close button, back button, backgrounds and shadow below are used without null
        // checks. The layout must contain them, and onViewCreated must have run first;
        // registration in onResume comes after view creation.
        final StateListDrawableBuilder stateListDrawableBuilder2 = StateListDrawableBuilder.create()
                .addState(tm.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(tm.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED);
        this.closeButton.setImageDrawable(stateListDrawableBuilder2.build());
        this.bottomBackground.setImageDrawable(tm.getDrawable("JumpMenuBackground"));
        final StateListDrawableBuilder stateListDrawableBuilder3 = StateListDrawableBuilder.create()
                .addState(tm.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(tm.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED);
        this.backButton.setImageDrawable(stateListDrawableBuilder3.build());
        this.topBackground.setImageDrawable(tm.getDrawable("SettingsTopBackground"));
        this.bottomShadow.setImageDrawable(tm.getDrawable("SearchBottomShadow"));
    }
}
