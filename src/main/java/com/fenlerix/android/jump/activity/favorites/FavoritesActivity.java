/*
 * Lists the stored favorite destinations and lets the user open, reorder, delete or add them.
 * onResume registers for theme changes and reloads the list from DestinationManager; onPause
 * unregisters, so the theme callback only runs while the screen is in the foreground. The edit
 * button flips editMode, which shows the adapter's row icons and turns on drag sorting. A drop or
 * remove on the list, and the yes button of the confirmation panel, change the adapter and then
 * write the same change to DestinationManager. The adapter's delete icon sets selectedItem and
 * shows questionLayout, so a delete always goes through that panel before the yes handler runs.
 */
package com.fenlerix.android.jump.activity.favorites;

import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ClickImageButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.activity.MenuActivity;
import com.fenlerix.android.jump.activity.SearchActivity;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.view.component.ValidationView;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.FavoriteIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.rennorex.android.layout.TextImageButton;

import java.util.List;

/**
 * Favorites view.
 *
 */
public class FavoritesActivity extends MenuActivity implements ThemeListener {

    private LinearLayout favoritesLayout;
    private ImageView topBackground;
    private ImageView bottomBackground;
    private ImageView bottomShadow;
    private DragSortController floatViewManager;
    /**
     * Package-visible, like questionLayout, selectedItem and editMode, so the adapter and the
     * anonymous listeners can reach them.
     */
    DragSortListView listView;
    private ClickImageButton editButton;
    private ClickImageButton addButton;
    private TextView noFavoriteLabel;
    /**
     * Shown after a confirmed delete. Its text is set once in onCreate, and its icon is set in
     * onThemeChanged.
     */
    ValidationView validationView;
    // slide menu
    private ClickImageButton backButton;
    private ClickImageButton closeButton;
    //question view
    LinearLayout questionLayout;
    /**
     * Panel views below are looked up inside questionLayout, not the whole page.
     */
    private TextView titleView;
    private TextView questionText;
    private ImageView titleIcon;
    private ImageView questionIcon;
    private TextImageButton yesButton;
    private TextImageButton noButton;
    /**
     * Created in onCreate after the list listeners are set; those listeners only run once the list
     * has rows, so adapter is set by then.
     */
    FavoriteListAdapter adapter;
    // favorite waiting for delete confirmation
    L2SearchResult selectedItem;
    /**
     * Kept in step with the adapter's flag by the edit button. Item clicks read it to choose
     * between opening a route and editing the favorite.
     */
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorite_destination_page);

        // views
        favoritesLayout = (LinearLayout) findViewById(R.id.favorites_layout);
        // save view reference
        titleView = (TextView) findViewById(R.id.favorites_title);
        titleIcon = (ImageView) findViewById(R.id.favorites_title_icon);
        topBackground = (ImageView) findViewById(R.id.top_background);
        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        bottomShadow = (ImageView) findViewById(R.id.bottom_shadow);
        // slide menu
        closeButton = (ClickImageButton) findViewById(R.id.close_button);
        backButton = (ClickImageButton) findViewById(R.id.back_button);
        // views
        editButton = (ClickImageButton) findViewById(R.id.favorite_edit_button);
        addButton = (ClickImageButton) findViewById(R.id.favorite_add_button);
        noFavoriteLabel = (TextView) findViewById(R.id.no_favorite_label);
        listView = (DragSortListView) findViewById(R.id.favorite_list);
        validationView = (ValidationView) findViewById(R.id.validation_view);
        questionLayout = (LinearLayout) findViewById(R.id.question_layout);
        questionText = (TextView) questionLayout.findViewById(R.id.question_text);
        questionIcon = (ImageView) questionLayout.findViewById(R.id.question_icon);
        yesButton = (TextImageButton) questionLayout.findViewById(R.id.question_yes_button);
        noButton = (TextImageButton) questionLayout.findViewById(R.id.question_no_button);

        // notify user
        validationView.setFavoriteText(getApplicationContext().getString(R.string.favorite_deleted));

        // reorder items
        floatViewManager = new DragSortController(listView);
        floatViewManager.c();
        floatViewManager.d();
        floatViewManager.b(false);
        floatViewManager.a(true);
        floatViewManager.a();
        floatViewManager.b();
        floatViewManager.b(0xB2FFFFFF);

        // The same controller is both float view manager and touch listener, so the touches it
        // gets can start drags on the list.
        listView.setFloatViewManager(floatViewManager);
        listView.setOnTouchListener(floatViewManager);

        // drag and drop set to false by default
        listView.setDragEnabled(false);

        // Moves the item in the adapter and then stores the new order. For example, dragging from
        // 0 to 2 in [A,B,C] first removes A, giving [B,C], then inserts it at 2, giving [B,C,A],
        // and saves A at index 2. Dropping onto its own place changes nothing.
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public final void drop(int from, int to) {
                if (from != to) {
                    L2SearchResult item = adapter.getItem(from);
                    adapter.remove(item);
                    adapter.insert(item, to);
                    // save favorites order
                    DestinationManager.getInstance().insertDestination(item, to, DestinationManager.DestinationType.FAVORITE);
                }
            }
        });

        // Removes the item from the list and from storage. When the last item goes,
        // refreshFavorites reloads from storage and swaps the list for the empty label.
        listView.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public final void remove(int index) {
                L2SearchResult item = adapter.getItem(index);
                adapter.remove(item);
                // remove from memory and storage
                DestinationManager.getInstance().removeDestination(item, DestinationManager.DestinationType.FAVORITE);
                // no item
                if (adapter.getCount() == 0) {
                    // refresh
                    refreshFavorites();
                }
            }
        });
        // Passes this activity so the delete icon in each row can open the confirmation panel.
        adapter = new FavoriteListAdapter(this,getBaseContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L2SearchResult selectedFavorite = (L2SearchResult) parent.getItemAtPosition(position);
                new StringBuilder("selectedFavorite: ").append(selectedFavorite.getName());
                CoyoteSoundManager.onSettingsChanged();
                // Outside edit mode, a favorite that isSet opens route planning at once. In edit
                // mode, or when the favorite is not set, HOME and WORK open a search typed for
                // that slot, and any other type opens the favorite editor. For example, tapping a
                // set HOME favorite in edit mode opens the home search, not a route.
                if (!editMode && selectedFavorite.isSet()) {
                    // route planning from fav directly
                    JumpNavigator.openRouteDetail(FavoritesActivity.this, selectedFavorite, true);
                } else {
                    // init search activity
                    if (selectedFavorite.getFavoriteType().equals(L2SearchResult.FavoriteType.HOME)) {
                        JumpNavigator.openSearchWithType(FavoritesActivity.this, SearchActivity.SearchType.FAVORITE_HOME, false);

                    } else if (selectedFavorite.getFavoriteType().equals(L2SearchResult.FavoriteType.WORK)) {
                        JumpNavigator.openSearchWithType(FavoritesActivity.this, SearchActivity.SearchType.FAVORITE_WORK, false);
                    } else {
                        JumpNavigator.openEditFavorite(FavoritesActivity.this, selectedFavorite);
                    }
                }
            }
        });

        // title and buttons
        boolean showBackButton;
        // With no extras the back button is shown. If extras exist but lack the key,
        // Bundle.getBoolean returns false and the button is hidden. INVISIBLE keeps its layout
        // space, so the title does not shift.
        if(getIntent().getExtras() != null) {
            showBackButton = getIntent().getExtras().getBoolean("showBackButton");
        }else{
            showBackButton = true;
        }

        // back button
        backButton.setVisibility(showBackButton?View.VISIBLE:View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        // The back button only calls finish(), while close goes through
        // JumpNavigator.finishWithResult.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                JumpNavigator.finishWithResult(FavoritesActivity.this);
            }
        });

        // set edit button listener
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Drag sorting is enabled only while editing, so outside edit mode touches reach
                // the item click handler.
                editMode = !editMode;
                adapter.setEditMode(editMode);
                // activate drag and drop
                listView.setDragEnabled(editMode);
            }
        });

        // set add button listener
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                JumpNavigator.openAddFavorite(FavoritesActivity.this);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Relies on the adapter's delete icon having set selectedItem before showing this
                // panel. HOME and WORK slots are never removed: they are replaced in storage by a
                // new entry with the same type and name, so the slot stays listed.
                if (selectedItem.getFavoriteType() == L2SearchResult.FavoriteType.WORK || selectedItem.getFavoriteType() == L2SearchResult.FavoriteType.HOME) {
                    // swap
                    L2SearchResult dummy = new L2SearchResult();
                    dummy.setFavoriteType(selectedItem.getFavoriteType());
                    dummy.setFavoriteName(selectedItem.getName());
                    // save dummy favorite
                    DestinationManager.getInstance().replaceDestination(selectedItem, dummy, DestinationManager.DestinationType.FAVORITE);
                    // The index is taken before the removal so the replacement lands where the old
                    // item was.
                    int position = adapter.getPosition(selectedItem);
                    adapter.remove(selectedItem);
                    adapter.insert(dummy, position);
                    // notify destinations list view
                    CustomLocalBroadcastManager.getInstance().sendBroadcast(new FavoriteIntent(selectedItem.getFavoriteType()));
                } else {
                    // remove from memory and storage
                    adapter.remove(selectedItem);
                    // Other favorites are dropped from the adapter and then from storage.
                    DestinationManager.getInstance().removeDestination(selectedItem, DestinationManager.DestinationType.FAVORITE);
                }
                adapter.notifyDataSetChanged();
                // refresh
                if (adapter.getCount() == 0) {
                    // Only reached when the list is empty; it shows the empty label, since the
                    // adapter is already empty.
                    refreshFavorites();
                }
                CoyoteSoundManager.playThxBip();
                questionLayout.setVisibility(View.GONE);
                // Hides the panel before showing the confirmation, so the two overlays never
                // appear together.
                validationView.show();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancels the delete. selectedItem keeps its value, but the next delete click
                // overwrites it.
                questionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the stored favorites each time. An empty result swaps the list for the label and
     * leaves the adapter's contents untouched; a non-empty result replaces the adapter's contents
     * in storage order.
     */
    final void refreshFavorites() {
        List<L2SearchResult> favorites = DestinationManager.getInstance().getDestinations(DestinationManager.DestinationType.FAVORITE);
        if (favorites.isEmpty()) {
            noFavoriteLabel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noFavoriteLabel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.clear();
            adapter.addAll(favorites);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the confirmation panel, then the validation view, and only then leaves
        // the screen. So with both open, it takes three presses to exit.
        if (questionLayout.getVisibility() == View.VISIBLE) {
            questionLayout.setVisibility(View.GONE);
        } else if (validationView.getVisibility() == View.VISIBLE) {
            validationView.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers before the reload, so a theme change that happens while the screen is visible
        // is applied to the rows. The reload also picks up favorites added or edited on the
        // screens opened from here.
        JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.Favorites);
        // register theme listener
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        refreshFavorites();

    }

    @Override
    protected void onPause() {
        // unregister theme listener
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        // Unregistering here pairs with the registration in onResume, so the theme manager does
        // not call back into a paused screen.
        JumpTrackerProxy.getTracker().onActivityEnd(this);
        super.onPause();
    }

    // THEME MANAGEMENT

    @Override
    public final void onThemeChanged(ThemeManager themeManager, String currentTheme, boolean isNight) {

        // refresh ui
        adapter.notifyDataSetChanged();

        // Reapplies every themed color and drawable on the page. The data-set change notice above
        // makes the list rebind its rows. Each button gets a state list with a pressed image and a
        // normal image.
        favoritesLayout.setBackgroundColor(themeManager.getColor("FavoritesBackgroundColor"));
        noFavoriteLabel.setTextColor(themeManager.getColor("FavoritesDestinationTextColor"));

        // slide menu
        StateListDrawable closeButtonDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        // The close and back buttons share one pattern: pressed and not-pressed images from the
        // theme.
        closeButton.setImageDrawable(closeButtonDrawable);
        bottomBackground.setImageDrawable(themeManager.getDrawable("JumpMenuBackground"));

        // top menu
        StateListDrawable backButtonDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        backButton.setImageDrawable(backButtonDrawable);
        topBackground.setImageDrawable(themeManager.getDrawable("SearchBackground"));
        bottomShadow.setImageDrawable(themeManager.getDrawable("SearchBottomShadow"));

        // question view
        questionLayout.setBackgroundColor(themeManager.getColor("FavoriteValidationBackgroundColor"));
        questionText.setTextColor(themeManager.getColor("FavoriteValidationTextColor"));
        titleView.setTextColor(themeManager.getColor("FavoritesTitleColor"));
        questionIcon.setImageDrawable(themeManager.getDrawable("FavoritesQuestionIcon"));
        // edit button
        StateListDrawable editButtonDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("FavoritesEditIconPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("FavoritesEditIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        editButton.setImageDrawable(editButtonDrawable);
        // add button
        StateListDrawable addButtonDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("FavoritesAddIconPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("FavoritesAddIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        addButton.setImageDrawable(addButtonDrawable);
        titleIcon.setImageDrawable(themeManager.getDrawable("FavoritesIcon"));
        validationView.setFavoriteIcon(themeManager.getDrawable("FavoritesValidationIcon"));
        // yes button
        StateListDrawable yesDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("FavoritesBlueButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("FavoritesBlueButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        yesButton.setImageDrawable(yesDrawable);
        yesButton.setTextColor(themeManager.getColor("FavoriteBlueButtonTextColor"));
        yesButton.setTextColorPressed(themeManager.getColor("FavoriteBlueButtonPressedTextColor"));

        // no button
        StateListDrawable noDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("FavoritesGreyButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("FavoritesGreyButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        noButton.setImageDrawable(noDrawable);
        noButton.setTextColor(themeManager.getColor("FavoriteGreyButtonTextColor"));
        noButton.setTextColorPressed(themeManager.getColor("FavoriteGreyButtonPressedTextColor"));

        // separator
        int inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // The divider is inset 20 dp on the left and right. For example, at a display density of
        // 2.0 that is 40 px on each side.
        listView.setDivider(new InsetDrawable(themeManager.getDrawable("FavoritesSeparator"), inDp, 0, inDp, 0));
        // selector
        StateListDrawable selector = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("SettingsItemPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getColorDrawable("FavoritesBackgroundColor"), StateListDrawableBuilder.State.ALL)
                .build();
        // Pressed rows use the theme's pressed drawable, and all other states use the page
        // background color, so unpressed rows blend into the page.
        listView.setSelector(selector);
    }
}
