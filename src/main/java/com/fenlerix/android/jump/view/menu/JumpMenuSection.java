/*
 * Runs a menu panel with settings, favorites-list, home, work and mute buttons, a search bar and
 * home and work ETA texts. initViews wires the child views and click handlers at construction.
 * register and unregister attach and detach the theme, profile, mute-broadcast, search-bar and ETA
 * listeners, and the attached flag keeps each from running twice in a row. A mute click stores the
 * preference and broadcasts a sound intent, while the flag callback updates the muted field and
 * the icon. Visibility changes animate the content panel, and the whole view is hidden only when
 * the hide animation finishes.
 */
package com.fenlerix.android.jump.view.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ClickImageButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.activity.SearchActivity;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.view.component.OnTextEventListener;
import com.fenlerix.android.jump.view.component.SearchBar;
import com.fenlerix.android.ui.broadcast.BooleanListener;
import com.fenlerix.android.ui.broadcast.GeneralMuteBroadcastReceiver;
import com.fenlerix.library.common.listener.eta.UpdateEtaDisplayListener;
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.AutofitTextHelper;

/**
 * Shows the menu panel with favorite, settings and mute buttons.<br/>
 * Also displays a search bar, to start a new search.<br/>
 */
public class JumpMenuSection extends LinearLayout
    implements View.OnClickListener, View.OnLongClickListener,
               OnTextEventListener, BooleanListener,
               UpdateEtaDisplayListener, UpdateProfileConfigListener, ThemeListener
{
  /**
   * True between register and unregister, so listeners are never added or removed twice.
   */
  private boolean attached;
  private ImageView background;
  private Animation showAnimation, hideAnimation;
  private ViewGroup contentPanel;
  private ImageButton muteButton;
  private ClickImageButton settingsButton, favoriteButton, favoriteHomeButton, favoriteWorkButton;
  private SearchBar searchBar;
  /**
   * pendingMuteChange is set by a mute click and cleared by the next onFlagChanged; muted mirrors
   * the last flag received and drives the mute icon and the next click's action.
   */
  private boolean pendingMuteChange, muted;
  private GeneralMuteBroadcastReceiver muteReceiver;
  private TextView homeTimeText, workTimeText;
  private AutofitTextHelper homeTimeLayout, workTimeLayout;
  private AppProfileModel profile;

  public JumpMenuSection(final Context context) {
    super(context);
    initViews( context );
  }

  public JumpMenuSection(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initViews( context );
  }

  public JumpMenuSection(final Context context, final AttributeSet attrs, final int defStyle ) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  /**
   * Called from every constructor, so all child fields are set before any other method runs.
   */
  private void initViews(final Context context) {
    this.attached = false;

    View.inflate( context, R.layout.jump_menu_section, this );

    // The receiver holds this view as its BooleanListener but is registered for broadcasts only in
    // register.
    muteReceiver = new GeneralMuteBroadcastReceiver( this );
    muteButton = (ImageButton)findViewById( R.id.mute_button );
    settingsButton = (ClickImageButton)findViewById( R.id.settings_button );
    contentPanel = (ViewGroup)findViewById( R.id.content_panel );
    searchBar = (SearchBar)findViewById( R.id.search_bar );
    homeTimeText = (TextView) findViewById(R.id.favorite_home_time);
    workTimeText = (TextView) findViewById(R.id.favorite_work_time);
    homeTimeLayout = AutofitTextHelper.create(homeTimeText);
    homeTimeLayout.setEnabled(true);
    workTimeLayout = AutofitTextHelper.create(workTimeText);
    workTimeLayout.setEnabled(true);
    favoriteHomeButton = (ClickImageButton)findViewById( R.id.favorite_home_button );
    favoriteWorkButton = (ClickImageButton)findViewById( R.id.favorite_work_button );
    favoriteButton = (ClickImageButton)findViewById( R.id.favorite_button );
    background = (ImageView)findViewById( R.id.jumpto_background );
    profile = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();

    settingsButton.setOnClickListener( this );
    muteButton.setOnClickListener( this );
    favoriteHomeButton.setOnClickListener( this );
    favoriteWorkButton.setOnClickListener( this );
    favoriteButton.setOnClickListener( this );

    favoriteHomeButton.setOnLongClickListener( this );
    favoriteWorkButton.setOnLongClickListener( this );

    showAnimation = AnimationUtils.loadAnimation( context, R.anim.scaleup );
    hideAnimation = AnimationUtils.loadAnimation( context, R.anim.scaledown );
    // The hide listener finishes what setVisibility starts: the view stays VISIBLE during the
    // scale-down and becomes GONE only here.
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(final Animation animation) {}

      @Override
      public void onAnimationEnd(final Animation animation) {
        // If setVisibility(VISIBLE) has replaced the hide with showAnimation before it ended,
        // hiding here would make the just-shown menu vanish. The super call skips the overridden
        // setVisibility, which would otherwise start another animation.
        if( contentPanel.getAnimation() != showAnimation ) {
          JumpMenuSection.super.setVisibility( GONE );
        }
      }

      @Override
      public void onAnimationRepeat(final Animation animation) {}
    });
  }

  public final void register() {
    // The registration is only done once
    if( !this.attached ) {
      this.attached = true;
      CoyoteApplication.getInstance().getThemeManager().addListener( this );
      // Chooses plus or regular icons from the current favorites, so icons reflect favorites
      // changed while unregistered.
      applyFavoriteIcons( CoyoteApplication.getInstance().getThemeManager() );
      CoyoteApplication.getInstance().getEngine().registerProfileConfigListener("AppConfig", this );
      searchBar.register();
      searchBar.setListener( this );
      CustomLocalBroadcastManager.getInstance().registerReceiver( muteReceiver, GeneralMuteBroadcastReceiver.createIntentFilter() );
      CoyoteGuidance.getInstance().addEtaListener(this);
      DestinationManager destinationManager = DestinationManager.getInstance();
      // With neither favorite stored the ETA texts start hidden; onUpdateEtaDisplay can show them
      // again later.
      if (!destinationManager.hasFavorite(L2SearchResult.FavoriteType.HOME) && !destinationManager.hasFavorite(L2SearchResult.FavoriteType.WORK)) {
          homeTimeText.setVisibility(GONE);
          workTimeText.setVisibility(GONE);
      }
    }
  }

  /**
   * Undoes each registration made in register and does nothing unless register ran since the last
   * unregister; clearing the search bar listener stops its text events from reaching this view.
   */
  public final void unregister() {
    if( this.attached ) {
      this.attached = false;
      CoyoteApplication engine = CoyoteApplication.getInstance();
      engine.getThemeManager().removeListener( this );
      engine.getEngine().unregisterProfileConfigListener("AppConfig", this );
      CustomLocalBroadcastManager.getInstance().unregisterReceiver( muteReceiver );
      searchBar.unregister();
      searchBar.setListener( null );
      CoyoteGuidance.getInstance().removeEtaListener(this);
    }
  }

  @Override
  public void onClick(final View v) {
    // Dispatches by view id and ignores other ids. getContext is cast to Activity, so this view
    // must be hosted in an Activity context or the cast throws.
    switch( v.getId() ) {
      case R.id.settings_button: {
        JumpNavigator.openSettings((Activity) getContext(), false);
        break;
      }
      case R.id.favorite_home_button: {
        openFavorite(L2SearchResult.FavoriteType.HOME);
        break;
      }
      case R.id.favorite_work_button: {
        openFavorite(L2SearchResult.FavoriteType.WORK);
        break;
      }
      case R.id.favorite_button: {
        JumpNavigator.openFavorites((Activity) getContext());
        break;
      }
      case R.id.mute_button: {
        // Marks the change as started here so onFlagChanged can notify the sound manager. Both the
        // preference and the broadcast use the old muted value: with muted false, the preference
        // becomes true and MUTE_GENERAL is sent. The muted field itself stays unchanged until
        // onFlagChanged.
        this.pendingMuteChange = true;
        CoyoteApplication.getInstance().getPreferences().setSoundMuteState(!this.muted);
        CustomLocalBroadcastManager.getInstance().sendBroadcast(new SoundIntent(muted ? SoundIntent.SoundAction.UNMUTE_GENERAL : SoundIntent.SoundAction.MUTE_GENERAL));
        break;
      }
    }
  }

  /**
   * Without a stored favorite of this type, opens the search to define one; otherwise opens route
   * detail for the stored favorite. A type other than HOME or WORK with no favorite does nothing.
   */
  private void openFavorite(L2SearchResult.FavoriteType favoriteType) {
    DestinationManager destinationManager = DestinationManager.getInstance();
    if (!destinationManager.hasFavorite(favoriteType)) {
      switch (favoriteType) {
        case WORK:
          JumpNavigator.openSearchWithType((Activity) getContext(), SearchActivity.SearchType.FAVORITE_WORK, false);
          break;
        case HOME:
          JumpNavigator.openSearchWithType((Activity) getContext(), SearchActivity.SearchType.FAVORITE_HOME, false);
          break;
      }
    } else {
      JumpNavigator.openRouteDetail((Activity) getContext(), destinationManager.findFavorite(favoriteType), false);
    }
  }

  /**
   * Restyles the themed children from the given theme; updateMuteIcon reads the theme from the
   * application rather than from this argument.
   */
  @Override
  public final void onThemeChanged(final ThemeManager theme, final String skin, final boolean headup) {
    applyFavoriteIcons( theme );
    homeTimeText.setTextColor(theme.getColor("JTSFavorisTimeColor"));
    workTimeText.setTextColor(theme.getColor("JTSFavorisTimeColor"));
    background.setImageDrawable( theme.getDrawable( "JumpMenuPanelBackground" ) );
    background.postInvalidate();

    // Each StateListDrawable shows the pressed image while the button is pressed and the normal
    // image otherwise.
    StateListDrawable favoriteDrawable =
        StateListDrawableBuilder.create()
            .addState(theme.getDrawable("JumpMenuPanelFavorisIconPressed"), StateListDrawableBuilder.State.PRESSED)
            .addState(theme.getDrawable("JumpMenuPanelFavorisIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
            .build();
    favoriteButton.setImageDrawable( favoriteDrawable );

    StateListDrawable settingsDrawable =
        StateListDrawableBuilder.create()
            .addState(theme.getDrawable("JumpMenuPanelSettingsIconPressed"), StateListDrawableBuilder.State.PRESSED)
            .addState(theme.getDrawable("JumpMenuPanelSettingsIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
            .build();
    settingsButton.setImageDrawable( settingsDrawable );

    updateMuteIcon();
  }

  /**
   * Picks the mute or unmute image pair from the muted field, so callers must update muted first.
   */
  private void updateMuteIcon() {
    final ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();
    StateListDrawable muteDrawable = muted ?
        StateListDrawableBuilder.create()
          .addState(theme.getDrawable("JumpMenuPanelMuteIconPressed"), StateListDrawableBuilder.State.PRESSED)
          .addState(theme.getDrawable("JumpMenuPanelMuteIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
          .build()
      : StateListDrawableBuilder.create()
          .addState(theme.getDrawable("JumpMenuPanelUnmuteIconPressed"), StateListDrawableBuilder.State.PRESSED)
          .addState(theme.getDrawable("JumpMenuPanelUnmuteIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
          .build();
    muteButton.setImageDrawable( muteDrawable );
  }

  /**
   * A favorite type with nothing stored gets the plus icon and a stored one the regular icon; both
   * drawables are built on each call though only one is set.
   */
  private void applyFavoriteIcons( final ThemeManager theme ) {
    DestinationManager destinationManager = DestinationManager.getInstance();

    StateListDrawable favorisHomeDrawable =
        StateListDrawableBuilder.create()
            .addState(theme.getDrawable("JumpMenuPanelFavorisHomeIconPressed"), StateListDrawableBuilder.State.PRESSED)
            .addState(theme.getDrawable("JumpMenuPanelFavorisHomeIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
            .build();

    StateListDrawable favorisHomePlusDrawable =
        StateListDrawableBuilder.create()
            .addState(theme.getDrawable("JumpMenuPanelFavorisHomeIconPlusPressed"), StateListDrawableBuilder.State.PRESSED)
            .addState(theme.getDrawable("JumpMenuPanelFavorisHomeIconPlus"), StateListDrawableBuilder.State.NOT_PRESSED)
            .build();
    favoriteHomeButton.setImageDrawable(!destinationManager.hasFavorite(L2SearchResult.FavoriteType.HOME) ? favorisHomePlusDrawable : favorisHomeDrawable);

    StateListDrawable favorisWorkDrawable =
        StateListDrawableBuilder.create()
            .addState(theme.getDrawable("JumpMenuPanelFavorisWorkIconPressed"), StateListDrawableBuilder.State.PRESSED)
            .addState(theme.getDrawable("JumpMenuPanelFavorisWorkIcon"), StateListDrawableBuilder.State.NOT_PRESSED)
            .build();

    StateListDrawable favorisWorkPlusDrawable =
        StateListDrawableBuilder.create()
            .addState(theme.getDrawable("JumpMenuPanelFavorisWorkIconPlusPressed"), StateListDrawableBuilder.State.PRESSED)
            .addState(theme.getDrawable("JumpMenuPanelFavorisWorkIconPlus"), StateListDrawableBuilder.State.NOT_PRESSED)
            .build();
    favoriteWorkButton.setImageDrawable(!destinationManager.hasFavorite(L2SearchResult.FavoriteType.WORK) ? favorisWorkPlusDrawable : favorisWorkDrawable);
  }

  /**
   * Long-pressing home or work always opens the search to set that favorite, even when one exists,
   * unlike a short click, which opens route detail then. Returning false for other ids lets
   * default long-click handling continue.
   */
  @Override
  public boolean onLongClick(View v) {
    boolean consumed = true;
    switch( v.getId() ) {
      case R.id.favorite_home_button: {
        JumpNavigator.openSearchWithType((Activity)getContext(), SearchActivity.SearchType.FAVORITE_HOME, false);
        break;
      }
      case R.id.favorite_work_button: {
        JumpNavigator.openSearchWithType((Activity)getContext(), SearchActivity.SearchType.FAVORITE_WORK, false);
        break;
      }
      default: {
        consumed = false;
        break;
      }
    }
    return consumed;
  }

  /**
   * When a click here unmutes (pendingMuteChange true, muted false), CoyoteSoundManager is told
   * settings changed; a mute, or a change not started by a click here, only updates the icon. The
   * pending mark is cleared on every call.
   */
  @Override
  public final void onFlagChanged(final boolean muted) {
    this.muted = muted;
    updateMuteIcon();
    if( this.pendingMuteChange && !muted ) {
      CoyoteSoundManager.onSettingsChanged();
    }
    this.pendingMuteChange = false;
  }

  @Override
  public final void onTextChanged(final String newText) {}

  /**
   * Clearing the search bar opens the search screen; text changes and submissions do nothing here.
   */
  @Override
  public final void onTextCleared() {
    JumpNavigator.openSearch((android.app.Activity) getContext(), false );
  }

  @Override
  public final void onTextSubmitted(final String text) {}

  /**
   * Showing makes this view and the panel visible at once and plays the scale-up; hiding plays the
   * scale-down and leaves the view visible until the hide listener sets GONE, so INVISIBLE
   * requests also end as GONE.
   */
  @Override
  public void setVisibility( final int visibility ) {
    // During a hide animation getVisibility still reports VISIBLE, which is why a VISIBLE request
    // needs the second check below.
    final int currentVisibility = getVisibility();
    // Repeating the current visibility is ignored, so no animation is restarted, unless a running
    // hide must be replaced by a show.
    if( visibility != currentVisibility
        || ( visibility == VISIBLE && contentPanel.getAnimation() == hideAnimation && !hideAnimation.hasEnded() ) ) {
      if( visibility == VISIBLE ) {
        super.setVisibility( VISIBLE );
        contentPanel.setVisibility( VISIBLE );
      }
      contentPanel.startAnimation( visibility == VISIBLE ? showAnimation : hideAnimation );
    }
  }

  /**
   * Replaces the cached profile with the guidance service's current model.
   */
  @Override
  public void onProfilesUpdated(final String profileIni) {
    profile = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
  }

  /**
   * Both texts hide only when both ETAs are null; if only one is null both texts show, and the
   * TextView given null shows empty text.
   */
  @Override
  public void onUpdateEtaDisplay(String homeEta, String workEta) {
    if (homeEta == null && workEta == null) {
      homeTimeText.setVisibility(GONE);
      workTimeText.setVisibility(GONE);
    } else {
      homeTimeText.setVisibility(VISIBLE);
      workTimeText.setVisibility(VISIBLE);
      homeTimeText.setText(homeEta);
      workTimeText.setText(workEta);
    }
  }
}
