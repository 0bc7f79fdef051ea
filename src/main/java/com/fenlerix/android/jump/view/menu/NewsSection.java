/*
 * Shows a themed news-offers panel. initViews inflates the layout and keeps its text and image
 * children, and onThemeChanged fills them with colors and drawables from the theme. The
 * constructors only inflate, so nothing is styled until onThemeChanged runs.
 */
package com.fenlerix.android.jump.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class NewsSection extends LinearLayout implements ThemeListener {

  private TextView          noOffersTitle;
  private TextView          upcomingOffers;
  private ImageView         background;
  private ImageView         roadLine;
  private ImageView         carIcon;

  public NewsSection(Context context) {
    super(context);
    initViews( context );
  }

  public NewsSection(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews( context );
  }

  public NewsSection(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews( context );
  }

  /**
   * Called from every constructor, so the child fields exist before any theme callback.
   */
  private void initViews(Context context) {
    View.inflate( context, R.layout.news_section, this );

    noOffersTitle = (TextView)findViewById( R.id.no_offers_title );
    upcomingOffers = (TextView)findViewById( R.id.upcoming_offers );
    carIcon = (ImageView)findViewById( R.id.news_car_icon );
    roadLine = (ImageView)findViewById( R.id.news_road_line );
    background = (ImageView)findViewById( R.id.news_section_background );

  }

  @Override
  public final void onThemeChanged(final ThemeManager theme, final String skin, final boolean headup) {
    // The background drawable is set as the view background rather than as image content, unlike
    // the car and road images below.
    background.setBackgroundDrawable( theme.getDrawable( "NewsSectionBackground" ) );

    noOffersTitle.setTextColor( theme.getColor( "NewsNoOffersTitleColor" ) );
    upcomingOffers.setTextColor( theme.getColor( "NewsUpcomingOffersColor" ) );

    carIcon.setImageDrawable( theme.getDrawable( "NewsCarIcon" ) );
    roadLine.setImageDrawable( theme.getDrawable( "NewsRoadLine" ) );
  }

}
