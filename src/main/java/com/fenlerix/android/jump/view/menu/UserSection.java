/*
 * Shows a user panel with name, picture, level, points and a level progress bar. initViews
 * inflates the layout and fills the texts and bar with fixed values, and onThemeChanged colors the
 * texts, sets the themed images and builds the bar's layered drawable. Nothing is themed until
 * onThemeChanged is called, since the constructors only inflate and fill values.
 */
package com.fenlerix.android.jump.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class UserSection extends LinearLayout implements ThemeListener {

  private TextView          userName;
  private TextView          level;
  private TextView          levelPoints;
  private TextView          nextLevelPoints;
  private ImageView         background;
  private ImageView         picture;
  private ImageView         pictureBackground;
  private ImageView         levelBackground;
  private ImageView         gift;
  private ImageView         levelLayout;
  private ProgressBar       levelProgress;

  public UserSection(Context context) {
    super(context);
    initViews( context );
  }

  public UserSection(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews( context );
  }

  public UserSection(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews( context );
  }

  /**
   * Called from every constructor, so the child fields exist before any theme callback.
   */
  private void initViews(Context context) {
    View.inflate( context, R.layout.user_section, this );

    userName = (TextView)findViewById( R.id.user_name );
    picture = (ImageView)findViewById( R.id.user_picture );
    pictureBackground = (ImageView)findViewById( R.id.user_picture_background );
    level = (TextView)findViewById( R.id.user_level );
    levelPoints = (TextView)findViewById( R.id.user_level_points );
    nextLevelPoints = (TextView)findViewById( R.id.user_next_level_points );
    levelProgress = (ProgressBar)findViewById( R.id.user_level_progress );
    levelLayout = (ImageView)findViewById( R.id.user_level_layout );
    levelBackground = (ImageView)findViewById( R.id.user_level_background );
    gift = (ImageView)findViewById( R.id.user_gift );
    background = (ImageView)findViewById( R.id.user_section_background );
    // custom values
    userName.setText( "UserName" );
    picture.setImageResource( R.drawable.icon );
    level.setText( "13" );
    levelPoints.setText( "1322" );
    nextLevelPoints.setText( "/1750" );
    // The bar's max and progress match the texts: 1322 of 1750, so the bar is about 76% full.
    levelProgress.setMax( 1750 );
    levelProgress.setProgress( 1322 );
  }



  @Override
  public final void onThemeChanged(final ThemeManager theme, final String skin, final boolean headup) {
    background.setBackgroundDrawable( theme.getDrawable( "UserSectionBackground" ) );

    userName.setTextColor( theme.getColor( "UserSectionUserNameColor" ) );
    level.setTextColor( theme.getColor( "UserSectionLevelColor" ) );
    levelPoints.setTextColor( theme.getColor( "UserSectionUserPointsColor" ) );
    nextLevelPoints.setTextColor( theme.getColor( "UserSectionNextLevelPointsColor" ) );

    pictureBackground.setImageDrawable( theme.getDrawable( "UserSectionPictureBackground" ) );
    levelBackground.setImageDrawable( theme.getDrawable( "UserSectionLevelNumberBackground" ) );
    gift.setImageDrawable( theme.getDrawable( "UserSectionGift" ) );
    levelLayout.setBackgroundDrawable( theme.getDrawable( "UserSectionLevelBackground" ) );

    // This local shadows the background field, which was already styled above.
    Drawable background = theme.getDrawable("UserSectionProgressBackground");
    Drawable progress = theme.getDrawable("UserSectionProgressForeground");

    // Gravity LEFT with width scale 1.0 and height scale -1 (no vertical scaling) clips the
    // foreground from the left by its level. ProgressBar sets that level from progress/max on a 0
    // to 10000 scale, so 1322/1750 gives about 7554 and draws about 76% of the width.
    ScaleDrawable progressDrawable = new ScaleDrawable(progress, Gravity.LEFT, 1.0f, -1);
    LayerDrawable layers = new LayerDrawable(new Drawable[]{ background, progressDrawable });

    // These ids let ProgressBar find the track and the progress layer in the LayerDrawable;
    // without android.R.id.progress the foreground would not follow the progress value.
    layers.setId(0, android.R.id.background);
    layers.setId(1, android.R.id.progress);

    levelProgress.setProgressDrawable( layers );
  }

}
