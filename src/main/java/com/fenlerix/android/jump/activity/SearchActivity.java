/*
 * Runs a destination search screen. The user types or dictates a query; typed edits are held back
 * by a 500 ms timer before the guidance service is asked for results, and those results come back
 * through listener callbacks that replace the list contents on the UI thread. When the query is
 * empty, the list instead shows up to ten stored destinations, favorites first and recents after.
 * Tapping a row opens a route, returns the row to the caller, or saves it as the home or work
 * favorite, depending on the search type read in onCreate. onResume registers listeners and
 * refreshes the list, while onPause and onStop undo that and cancel outstanding work.
 */
package com.fenlerix.android.jump.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.ClickImageButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.couchbase.CouchbaseSync;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.L2SearchResult.FavoriteType;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.service.DestinationManager.DestinationType;
import com.fenlerix.android.jump.service.SearchResultListener;
import com.fenlerix.android.jump.utils.KeyboardUtils;
import com.fenlerix.android.jump.view.component.OnConfirmListener;
import com.fenlerix.android.jump.view.component.OnTextEventListener;
import com.fenlerix.android.jump.view.component.SearchBar;
import com.fenlerix.android.jump.view.component.ValidationView;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.FavoriteIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as the search bar's text listener, the validation view's display
 * listener and a theme listener. The search listener callbacks receive results for the guidance
 * searches started in search().
 */
public class SearchActivity extends MenuActivity implements SearchResultListener, OnTextEventListener, OnConfirmListener, ThemeListener {

    /**
     * onActivityResult compares against this code before it reads speech recognizer results from
     * the returned intent.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 65635;

    /**
     * Read from the typeOfSearch extra. ITINERARY opens route detail for a tapped row and FAVORITE
     * hands the row back to the caller. FAVORITE_HOME and FAVORITE_WORK save it as that favorite,
     * and they also enlarge the top area to show an add-favorite header.
     */
    public enum SearchType {
        ITINERARY, FAVORITE, FAVORITE_HOME, FAVORITE_WORK
    }

    private ImageView searchListShadow;
    ListView resultView;
    TextView noResultLabel, noConnectionLabel;
    TextView statusLabel;
    SearchResultAdapter adapter;
    ValidationView validationView;
    Handler handler;
    /**
     * Posted on handler to call startSearchTask(false, false); cancelPendingSearch removes any
     * queued copy.
     */
    Runnable searchRunnable;
    /**
     * Configured in onCreate as a repeating fade: 250 ms per pass, 20 ms start offset, reversing
     * each repeat.
     */
    Animation fadeAnimation;
    ConnectivityCheckTask searchTask;

    SearchBar searchBar;
    LinearLayout statusLayout;

    private LinearLayout searchLayout;
    private ImageView topShadow;
    private ClickImageButton closeButton;
    private ImageView bottomBackground;
    private ImageView bottomShadow;
    private ImageView topBackground;
    private ClickImageButton backButton;
    /**
     * Holds at most one pending debounce timer. It is replaced and cleared under the activity's
     * monitor because the timer thread also clears it in releaseTimer.
     */
    private Timer searchTimer;

    /**
     * Last speech recognition text. onResume reapplies it to the search bar every time, ahead of
     * any searchText extra.
     */
    private String pendingText;
    private ImageView favoriteIcon;
    private TextView favoriteLabel;
    /**
     * Stays ITINERARY when the intent carries no typeOfSearch extra.
     */
    SearchType searchType = SearchType.ITINERARY;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.search_page);

        boolean showBackButton = true;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Extract type of search
        if (extras != null) {
            // Bundle.getBoolean returns false for a missing key, so the default of true applies
            // only when the intent has no extras at all.
            showBackButton = extras.getBoolean("showBackButton");
            // A null type keeps the ITINERARY default set on the field.
            SearchType tempSearchType = (SearchType) extras.getSerializable("typeOfSearch");
            if (tempSearchType != null) {
                searchType = tempSearchType;
            }
        }
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        topShadow = (ImageView) findViewById(R.id.top_shadow);
        searchListShadow = (ImageView) findViewById(R.id.search_list_shadow);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        resultView = (ListView) findViewById(R.id.result_view);
        statusLayout = (LinearLayout) findViewById(R.id.status_layout);
        noResultLabel = (TextView) findViewById(R.id.no_result_label);
        noConnectionLabel = (TextView) findViewById(R.id.no_connection_label);

        statusLabel = (TextView) findViewById(R.id.status);
        closeButton = (ClickImageButton) findViewById(R.id.close_button);
        backButton = (ClickImageButton) findViewById(R.id.back_button);
        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        bottomShadow = (ImageView) findViewById(R.id.bottom_shadow);
        topBackground = (ImageView) findViewById(R.id.top_background);
        favoriteIcon = (ImageView) findViewById(R.id.search_favorite_icon);
        favoriteLabel = (TextView) findViewById(R.id.search_favorite);
        FrameLayout topLayout = (FrameLayout) findViewById(R.id.top_layout);
        FrameLayout searchListLayout = (FrameLayout) findViewById(R.id.search_list_layout);
        LinearLayout topFavoriteLayout = (LinearLayout) findViewById(R.id.top_favorite_layout);

        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        LinearLayout.LayoutParams searchListLayoutParams = (LinearLayout.LayoutParams) searchListLayout.getLayoutParams();
        LinearLayout.LayoutParams topBackgroundLayoutParams = (LinearLayout.LayoutParams) topBackground.getLayoutParams();

        boolean isFavorite = false;

        // Only the two home/work values change anything here; ITINERARY and FAVORITE leave
        // isFavorite false and the label untouched.
        switch (searchType) {
            case FAVORITE_HOME:
                isFavorite = true;
                favoriteLabel.setText(R.string.favorite_add_home);
                break;

            case FAVORITE_WORK:
                isFavorite = true;
                favoriteLabel.setText(R.string.favorite_add_work);
                break;
        }

        // The top and list weights always sum to 0.854: 0.245 + 0.609 in favorite mode and 0.145 +
        // 0.709 otherwise. The space is shifted between them without changing their combined
        // share.
        topLayoutParams.weight = isFavorite ? 0.245f : 0.145f;
        topBackgroundLayoutParams.weight = isFavorite ? 0.575f : 1.0f;
        searchListLayoutParams.weight = isFavorite ? 0.609f : 0.709f;
        topFavoriteLayout.setVisibility(isFavorite ? View.VISIBLE : View.GONE);

        // Exactly one of the two shadows is visible: the top one in favorite mode, the list one
        // otherwise.
        topShadow.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        searchListShadow.setVisibility(isFavorite ? View.GONE : View.VISIBLE);

        // The modified params objects are set back on the views so the new weights take effect.
        topLayout.setLayoutParams(topLayoutParams);
        searchListLayout.setLayoutParams(searchListLayoutParams);
        topBackground.setLayoutParams(topBackgroundLayoutParams);

        validationView = (ValidationView) findViewById(R.id.validation_view);
        // Registering here is what lets the validation view call onConfirm, which finishes the
        // activity after a home or work favorite is saved.
        validationView.setValidationDisplayListener(this);

        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                KeyboardUtils.hideSoftInput(searchBar.getWindowToken(), getSystemService(INPUT_METHOD_SERVICE));
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                KeyboardUtils.hideSoftInput(searchBar.getWindowToken(), getSystemService(INPUT_METHOD_SERVICE));
                // Unlike the back button, which calls finish() directly, closing goes through
                // JumpNavigator.finishWithResult.
                JumpNavigator.finishWithResult(SearchActivity.this);
            }
        });



        // adapter holding the displayed results
        adapter = new SearchResultAdapter(SearchActivity.this);
        // set the adapter for the list view
        resultView.setAdapter(adapter);
        // hide the keyboard when the list is touched
        resultView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Hides the keyboard as soon as the list is touched so results are not covered
                // while scrolling.
                if (view == resultView) {
                    KeyboardUtils.hideSoftInput(searchBar.getWindowToken(), getSystemService(INPUT_METHOD_SERVICE));
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // delivers item clicks.
                return false;
            }
        });
        // listener dealing with the click on the item
        resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Works on a new L2SearchResult built from the tapped item; the favorite fields
                // below are set on this new object rather than on the adapter's entry.
                L2SearchResult selectedResult = new L2SearchResult((L2SearchResult) parent.getItemAtPosition(position));

                ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();
                CoyoteSoundManager.onSettingsChanged();
                switch (searchType) {
                    case ITINERARY:
                        JumpNavigator.openRouteDetail(SearchActivity.this, selectedResult, true);
                        break;

                    case FAVORITE:
                        // FAVORITE mode returns the chosen row to the calling activity under the
                        // destination extra with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("destination", selectedResult);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case FAVORITE_HOME:
                        selectedResult.setFavoriteType(FavoriteType.HOME);
                        selectedResult.setFavoriteName(getString(R.string.home));
                        selectedResult.setDocId(null);

                        // The home row is stored through DestinationManager as a FAVORITE, with
                        // its type, its name from the home string and a null document id set just
                        // above.
                        DestinationManager.getInstance().addDestination(selectedResult, DestinationType.FAVORITE);

                        CoyoteSoundManager.playThxBip();
                        validationView.setFavoriteIcon(theme.getDrawable("FavoritesValidationHomeIcon"));
                        validationView.setFavoriteText(getApplicationContext().getString(R.string.favorite_successfully_added));
                        // The activity stays open here; it finishes only when the validation view
                        // calls onConfirm.
                        validationView.show();
                        // Notifies local receivers through CustomLocalBroadcastManager that the
                        // home favorite was set.
                        CustomLocalBroadcastManager.getInstance().sendBroadcast(new FavoriteIntent(FavoriteType.HOME));
                        break;

                    case FAVORITE_WORK:
                        selectedResult.setFavoriteType(FavoriteType.WORK);
                        selectedResult.setFavoriteName(getString(R.string.work));
                        selectedResult.setDocId(null);

                        DestinationManager.getInstance().addDestination(selectedResult, DestinationType.FAVORITE);

                        CoyoteSoundManager.playThxBip();
                        validationView.setFavoriteIcon(theme.getDrawable("FavoritesValidationWorkIcon"));
                        validationView.setFavoriteText(getApplicationContext().getString(R.string.favorite_successfully_added));
                        validationView.show();
                        // Same as the home branch, but with the work type, name, icon and
                        // broadcast.
                        CustomLocalBroadcastManager.getInstance().sendBroadcast(new FavoriteIntent(FavoriteType.WORK));
                        break;
                }
                // Runs after every branch, including the FAVORITE branch that has already called
                // finish().
                KeyboardUtils.hideSoftInput(searchBar.getWindowToken(), getSystemService(INPUT_METHOD_SERVICE));
            }
        });

        // handle auto search
        CharSequence autoSearchText = searchBar.getSearchText();
        // An empty search bar at creation means there is nothing to search yet, so the window asks
        // for the soft keyboard to be shown and pans rather than resizes.
        if (autoSearchText == null || autoSearchText.length() == 0) {
            // show softkeyboard if not auto search
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        }

        // handler for executing search
        handler = new Handler();
        searchRunnable = new Runnable() {
            public final void run() {
                startSearchTask(false, false);
            }
        };

        // fade animation
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        // With REVERSE mode and 6 repeats the animation plays 7 passes, alternating fade in and
        // fade out. Because the pass count is odd, it ends on a fade in to full opacity.
        fadeAnimation.setDuration(250);
        fadeAnimation.setStartOffset(20);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(6);


    }

    @Override
    public final void onConfirm() {
        // Called by the validation view registered in onCreate and closes the search screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty recognizer results are ignored, leaving the search text unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case VOICE_RECOGNITION_REQUEST_CODE:
                    ArrayList<String> recognizedWordsList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognition candidate is used; any other alternatives in the
                    // list are discarded.
                    String recognizedWords = recognizedWordsList.get(0);

                    searchBar.setText(recognizedWords);
                    // onResume runs after onActivityResult and sets the search bar from
                    // pendingText, so the recognized words survive the resume.
                    pendingText = recognizedWords;
                    break;
            }
        }
    }

    /**
     * Fills the list shown when there is no query. Favorites are listed only in home/work mode.
     * Example: with 4 set favorites and 8 recents not among them, all 4 favorites are kept, 4 + 8
     * = 12 is not below 10, so 10 - 4 = 6 recents follow, for 10 rows. With 3 recents, 4 + 3 = 7
     * is below 10, so all 3 are shown.
     */
    private void loadDefaultResults() {
        int tempMax;

        List<L2SearchResult> defaultResults = null;

        switch (searchType) {
            case FAVORITE_HOME:
            case FAVORITE_WORK: {
                // Favorites that are not set are dropped, so only set ones are listed and later
                // removed from the recents.
                defaultResults = DestinationManager.getInstance().getDestinations(DestinationType.FAVORITE);
                Iterator<L2SearchResult> it = defaultResults.iterator();
                while (it.hasNext()) {
                    L2SearchResult l2SearchResult = it.next();
                    if (!l2SearchResult.isSet()) {
                        it.remove();
                    }
                }
                break;
            }
        }

        int favoritesSize = 0;
        if (defaultResults != null) {
            // At most 10 favorites are shown, so favoritesSize ranges from 0 to 10.
            tempMax = defaultResults.size() < 10 ? defaultResults.size() : 10;
            favoritesSize = tempMax;
            adapter.clear();
            adapter.addAll(defaultResults.subList(0, tempMax));
        }

        List<L2SearchResult> recentResults = DestinationManager.getInstance().getDestinations(DestinationType.RECENT);

        // remove favorites from the recent results
        if (defaultResults != null) {
            // Any favorite found in the recent list by contains() is removed from it, so it is not
            // listed twice.
            for ( L2SearchResult searchResult : defaultResults) {
                if (recentResults.contains(searchResult)) {
                    recentResults.remove(searchResult);
                }
            }
        }

        // When favoritesSize is 10 this gives 0, so no recents are added. In ITINERARY and
        // FAVORITE mode favoritesSize is 0, so up to 10 recents are shown.
        tempMax = recentResults.size() + favoritesSize < 10 ? recentResults.size() : 10 - favoritesSize;

        // The list is rebuilt from scratch: favorites first, then the trimmed recents.
        adapter.clear();
        if (defaultResults != null) {
            adapter.addAll(defaultResults.subList(0, favoritesSize));
        }
        adapter.addAll(recentResults.subList(0, tempMax));
        resultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // ensure route request has been canceled and we won't receive some guidance data
        CoyoteGuidance.getInstance().cancelTasks();
        // Stops any scheduled hide of the validation view while the activity is not visible.
        validationView.cancelHide();
    }

    @Override
    public final void onSearchStarted() {
        // The callback may arrive off the main thread; runOnUiThread makes the view changes on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // While a search runs, only the in-progress status is visible; the list and the
                // no-result label are hidden.
                statusLabel.setText(R.string.search_in_progress);
                statusLayout.setVisibility(View.VISIBLE);
                noResultLabel.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cancels any pending search.
     */
    final void cancelPendingSearch() {
        if (searchTask != null) {
            // true allows the running task to be interrupted; queued runnables are removed on the
            // next line.
            searchTask.cancel(true);
        }
        handler.removeCallbacks(searchRunnable);
    }

    private void startSearchTask(boolean disponibility, boolean searchResults) {
        // Each call creates and runs a new ConnectivityCheckTask, passing the two flags through.
        new ConnectivityCheckTask(this, disponibility, searchResults).execute();
    }

    @Override
    public final void onResultsReady(final List<L2SearchResult> results, final boolean cleanPage) {
        // Switches to the UI thread because the adapter and views may only be changed there.
        runOnUiThread(new Runnable() {
            public final void run() {
                adapter.clear();
                // Favorite flags are applied to the incoming results before the adapter receives
                // them.
                DestinationManager.getInstance().markFavorites(results);
                adapter.addAll(results);
                // An empty result list shows the no-result label and hides both the status layout
                // and the list. Otherwise only the list is shown.
                if (results.size() == 0) { // no results
                    noResultLabel.setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.GONE);
                    resultView.setVisibility(View.GONE);
                } else {
                    statusLayout.setVisibility(View.GONE);
                    noResultLabel.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                }

                // After each delivery a new ConnectivityCheckTask runs with the cleanPage flag and
                // true as its second argument.
                startSearchTask(cleanPage, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        JumpTrackerProxy.getTracker().trackActivity(SearchActivity.this, IJumpTracker.ActivityId.Search);
        searchBar.setActive(true);
        // The search bar is reactivated and given this activity as its listener on every resume;
        // onPause releases it.
        searchBar.setListener(this);

        // pass text from voice search to searchBar
        if (pendingText != null) {
            searchBar.setText(pendingText);
        } else {
            // extract text in textview if passed by existing search
            String searchExistingText = getIntent().getStringExtra("searchText");
            if (searchExistingText != null) {
                searchBar.setText(searchExistingText);
            }

        }

        // Paired with removeListener in onPause so theme changes only reach a resumed activity.
        CoyoteApplication.getInstance().getThemeManager().addListener(this);

        // An empty bar shows the stored destinations. Otherwise the rows already in the adapter
        // are rechecked against current favorites, since favorites may have changed while paused.
        if (searchBar.getSearchText() == null || searchBar.getSearchText().length() == 0) {
            loadDefaultResults();
        } else {
            int itemNumber = adapter.getCount();
            List<L2SearchResult> results = new ArrayList<>();
            for (int i = 0; i < itemNumber; i++) {
                L2SearchResult searchResult = adapter.getItem(i);
                results.add(searchResult);
            }
            // The adapter is rebuilt and refreshed only when markFavorites returns true.
            if (DestinationManager.getInstance().markFavorites(results)) {
                adapter.clear();
                adapter.addAll(results);
                adapter.notifyDataSetChanged();
            }
        }

        // Runs a ConnectivityCheckTask with both flags false on every resume.
        startSearchTask(false, false);

    }

    @Override
    protected void onPause() {
        // Teardown mirrors onResume: hide the keyboard, drop queued work, release the search bar,
        // stop theme updates, end tracking, then call the superclass.
        KeyboardUtils.hideSoftInput(searchBar.getWindowToken(), getSystemService(INPUT_METHOD_SERVICE));
        cancelPendingSearch();
        searchBar.release();
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        JumpTrackerProxy.getTracker().onActivityEnd(SearchActivity.this);
        super.onPause();
    }

    @Override
    public final void onThemeChanged(ThemeManager newTheme, String variant, boolean supervision) {
        // Every color and drawable is looked up by key in the new theme, so the screen restyles
        // without being recreated.
        searchLayout.setBackgroundColor(newTheme.getColor("FavoritesBackgroundColor"));
        favoriteLabel.setTextColor(newTheme.getColor("SearchAddFavoriteColor"));
        noResultLabel.setTextColor(newTheme.getColor("SearchNoResultColor"));
        noConnectionLabel.setTextColor(newTheme.getColor("SearchNoConnectionColor"));
        statusLabel.setTextColor(newTheme.getColor("SearchStatusColor"));

        StateListDrawable sourceDrawable = StateListDrawableBuilder.create()
                .addState(newTheme.getDrawable("JumpMenuQuitButtonPressed"), State.PRESSED)
                .addState(newTheme.getDrawable("JumpMenuQuitButton"), State.NOT_PRESSED)
                .build();

        closeButton.setImageDrawable(sourceDrawable);
        bottomBackground.setImageDrawable(newTheme.getDrawable("JumpMenuBackground"));
        bottomShadow.setImageDrawable(newTheme.getDrawable("SearchBottomShadow"));

        StateListDrawable sourceDrawableBack = StateListDrawableBuilder.create()
                .addState(newTheme.getDrawable("SearchBackButtonPressed"), State.PRESSED)
                .addState(newTheme.getDrawable("SearchBackButton"), State.NOT_PRESSED)
                .build();

        backButton.setImageDrawable(sourceDrawableBack);
        topBackground.setImageDrawable(newTheme.getDrawable("SearchBackground"));
        switch (searchType) {
            case FAVORITE_HOME:
                favoriteIcon.setImageDrawable(newTheme.getDrawable("FavoritesHomeIcon"));
                break;
            case FAVORITE_WORK:
                favoriteIcon.setImageDrawable(newTheme.getDrawable("FavoritesWorkIcon"));
                break;
        }
        // Forces the list rows to rebind so the adapter can restyle them for the new theme.
        adapter.notifyDataSetChanged();

        // 20 dp converted to pixels for the current screen; at density 2.0 this is 40 px of inset
        // on each side of the divider.
        int separationPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        InsetDrawable separator = new InsetDrawable(newTheme.getDrawable("FavoritesSeparator"), separationPx, 0, separationPx, 0);
        resultView.setDivider(separator);
        // Pressed rows use the pressed drawable; every other state shows the plain background
        // color, so rows only change appearance while pressed.
        StateListDrawable itemDrawable = StateListDrawableBuilder.create()
                .addState(newTheme.getDrawable("SettingsItemPressed"), State.PRESSED)
                .addState(newTheme.getColorDrawable("FavoritesBackgroundColor"), State.ALL)
                .build();
        resultView.setSelector(itemDrawable);
    }

    @Override
    public final void onTextCleared() {
    }

    @Override
    public final void onTextChanged(String text) {
        // Typing uses search(text, true, false), which takes the delayed timer path.
        search(text, true, false);
    }

    @Override
    public final void onTextSubmitted(String text) {
        // Submitting uses search(text, false, true), which starts guidance at once without the
        // timer.
        search(text, false, true);


        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    /**
     * Decides how to react to a query. Debug commands are consumed first. Non-empty text either
     * starts guidance now (searchNow) or, if longer than one character, after a 500 ms timer.
     * Empty text, or a single typed character, cancels timers and guidance and shows the stored
     * destinations again.
     */
    private void search(final String text, final boolean directSubmit, final boolean searchNow) {
        boolean doSearch = false;
        if (!handleDebugCommand(text)) {
            if (!text.isEmpty()) {
                if (searchNow) {
                    CoyoteGuidance.getInstance().startGuidance(text, directSubmit, SearchActivity.this);
                    doSearch = true;
                } else if (text.length() > 1) {
                    // Each keystroke cancels the previous timer, so only the last edit within 500
                    // ms reaches startGuidance.
                    if (searchTimer != null) {
                        cancelTimer();
                    }
                    final Timer timer = new Timer();
                    // The new timer is published under the monitor that cancelTimer and
                    // releaseTimer also lock.
                    synchronized (this) {
                        searchTimer = timer;
                    }
                    // The task runs on the Timer's own thread 500 ms later, then releases its
                    // timer so the field no longer refers to it.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CoyoteGuidance.getInstance().startGuidance(text, directSubmit, SearchActivity.this);
                            releaseTimer(timer);
                        }
                    }, 500);
                    // The old rows are cleared right away so stale results are not shown while the
                    // delay runs.
                    adapter.clear();
                    doSearch = true;
                }
            }
            // Reached for empty text, or for one typed character, so the screen returns to the
            // state loadDefaultResults builds.
            if (!doSearch) {
                if (searchTimer != null) {
                    cancelTimer();
                }
                CoyoteGuidance.getInstance().cancelTasks();
                adapter.clear();
                statusLayout.setVisibility(View.GONE);
                noResultLabel.setVisibility(View.GONE);
                loadDefaultResults();
            }
        }
    }

    final void cancelTimer() {
        synchronized (this) {
            if (searchTimer != null) {
                searchTimer.cancel();
                // purge drops the cancelled task from the timer queue before the reference is
                // cleared.
                searchTimer.purge();
                searchTimer = null;
            }
        }
    }

    /**
     * Always cancels the finished timer's thread. It clears the field only if it still holds this
     * timer, so a newer timer set by a later keystroke is left in place.
     */
    private synchronized void releaseTimer(Timer timer) {
        timer.cancel();
        if (searchTimer == timer) {
            searchTimer = null;
        }
    }

    /**
     * Returns true when the text was taken as a local command, and search() then does nothing
     * else. Text starting with ## that matches no command returns false and is searched normally.
     */
    private boolean handleDebugCommand(String command) {
        boolean commandHandled = true;
        if (command != null && command.startsWith("##")) {
            // Command names are compared ignoring case.
            if ("##config".equalsIgnoreCase(command)) {
                JumpNavigator.openProfile(this);
            } else if ("##premium".equalsIgnoreCase(command)) {
                // synchronize premium alert profiles document
                CouchbaseSync.getInstance().syncDocument("alert_profiles_max");

                // Both preference values are written with commit(), which saves them before the
                // toast is shown.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sharedPreferences.edit()
                        .putString("userPremium", "true")
                        .putBoolean("shouldDisplayMigrationMessage", true)
                        .commit();
                Toast.makeText(this, "Application Premium !", Toast.LENGTH_SHORT).show();
            } else if ("##freemium".equalsIgnoreCase(command)) {
                // synchronize freemium alert profiles document
                CouchbaseSync.getInstance().syncDocument("alert_profiles_min");

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sharedPreferences.edit()
                        .putString("userPremium", "false")
                        .putBoolean("shouldDisplayMigrationMessage", true)
                        .commit();
                Toast.makeText(this, "Application Freemium !", Toast.LENGTH_SHORT).show();
            } else if ("##reset_end_service_discover".equalsIgnoreCase(command)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sharedPreferences.edit()
                        .putBoolean("shouldDisplayMigrationMessage", true)
                        .commit();
                Toast.makeText(this, "End service discover reseted !", Toast.LENGTH_SHORT).show();
            } else if (command.toLowerCase().startsWith("##set_blocking_date_")) {
                String date = command.replace("##set_blocking_date_", "");
                // Anything other than 8 characters saves nothing and shows no message, but the
                // command still counts as handled.
                if (date.length() == 8) {
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Expects two-digit month, two-digit day and four-digit year with no
                    // separators.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");
                    Date endServiceDate;
                    try {
                        endServiceDate = sdf.parse(date);
                        // The parsed date is stored as epoch milliseconds under
                        // jumpEndServiceDate.
                        mSharedPreferences.edit()
                                .putLong("jumpEndServiceDate", endServiceDate.getTime())
                                .commit();
                        Toast.makeText(this, "End service date modified to " + endServiceDate.toString(), Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        // A parse failure leaves the stored value unchanged and only shows the
                        // expected format.
                        Toast.makeText(this, "Could not parse date! mmddyyyy expected. 09292016 for example", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // command has not been handled
                commandHandled = false;
            }
        } else {
            // command has not been handled
            commandHandled = false;
        }
        return commandHandled;
    }
}
