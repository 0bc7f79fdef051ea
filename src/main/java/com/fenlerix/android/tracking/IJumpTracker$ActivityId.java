package com.fenlerix.android.tracking;

/**
 * Screen identifiers; JumpTrackerProxy resolves names with valueOf, so renaming a constant breaks
 * callers using its string name.
 */
public enum IJumpTracker$ActivityId {
    SplashScreen,
    LocationChooser,
    Login,
    ModeZone,
    ModeRoad,
    MapSettings,
    Menu,
    MyCar,
    MenuCoyote,
    MenuGps,
    MenuSos,
    WebHelp,
    WebPresentation,
    WebTutorial,
    WebShop,
    WebMisc,
    Calibration,
    RouteDetail,
    JumpMenu,
    AddFavorite,
    Favorites,
    Search;
}
