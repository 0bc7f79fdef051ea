/*
 * Launches the jump screens. Each open method builds an explicit intent against the application
 * context, adds the extras the target reads, and starts it for a result with a fixed request code
 * per screen: 8 menu, 9 search, 10 favorites, 11 add or edit favorite, 12 route detail, 13
 * settings, 14 web view, 15 profile. A result handler tells screens apart only by these codes.
 * finishWithResult goes the other way and closes a screen with result code 1212.
 */
package com.fenlerix.android.jump.activity;

import android.app.Activity;
import android.content.Intent;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.jump.activity.favorites.AddFavoriteActivity;
import com.fenlerix.android.jump.activity.favorites.FavoritesActivity;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.n3.app.N3Activity;

import java.io.Serializable;

public final class JumpNavigator {
    /**
     * Explicit intent for the given class, resolved against the application instance instead of
     * the calling activity.
     */
    private static Intent createIntent(Class<?> clazz) {
        return new Intent(CoyoteApplication.getInstance(), clazz);
    }

    public static void openMainScreen() {
        Intent intent = JumpNavigator.createIntent(N3Activity.class);
        // Because the intent is started from the application context, FLAG_ACTIVITY_NEW_TASK is
        // required; together with CLEAR_TASK it discards the existing task, so the main screen
        // becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CoyoteApplication.getInstance().startActivity(intent);
    }

    /**
     * The caller receives 1212 as its resultCode, with no data intent.
     */
    public static void finishWithResult(Activity activity) {
        activity.setResult(1212);
        activity.finish();
    }

    public static void openJumpMenu(Activity activity) {
        Intent intent = JumpNavigator.createIntent(JumpMenu.class);
        activity.startActivityForResult(intent, 8);
    }

    public static void openSearch(Activity activity, boolean showBackButton) {
        Intent intent = JumpNavigator.createIntent(SearchActivity.class);
        intent.putExtra("showBackButton", showBackButton);
        activity.startActivityForResult(intent, 9);
    }

    /**
     * Uses the same request code 9 as the other search variants and differs only in its extras, so
     * a result handler cannot tell which variant opened the screen.
     */
    public static void openSearchWithType(Activity activity, SearchActivity.SearchType searchType, boolean showBackButton) {
        Intent intent = JumpNavigator.createIntent(SearchActivity.class);
        intent.putExtra("typeOfSearch", searchType);
        intent.putExtra("showBackButton", showBackButton);
        activity.startActivityForResult(intent, 9);
    }

    public static void openSearchWithText(Activity activity, String searchText, boolean showBackButton) {
        Intent intent = JumpNavigator.createIntent(SearchActivity.class);
        intent.putExtra("searchText", searchText);
        intent.putExtra("showBackButton", showBackButton);
        activity.startActivityForResult(intent, 9);
    }

    /**
     * Favorites and profile always pass showBackButton false.
     */
    public static void openFavorites(Activity activity) {
        Intent intent = JumpNavigator.createIntent(FavoritesActivity.class);
        intent.putExtra("showBackButton", false);
        activity.startActivityForResult(intent, 10);
    }

    public static void openAddFavorite(Activity activity) {
        Intent intent = JumpNavigator.createIntent(AddFavoriteActivity.class);
        intent.putExtra("showBackButton", true);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Edit passes the existing entry under "favorite", while openAddFavoriteDestination uses
     * "destination"; all three favorite launchers share request code 11 and differ only in which
     * extra key is present.
     */
    public static void openEditFavorite(Activity activity, L2SearchResult searchResult) {
        Intent intent = JumpNavigator.createIntent(AddFavoriteActivity.class);
        intent.putExtra("favorite", searchResult);
        intent.putExtra("showBackButton", true);
        activity.startActivityForResult(intent, 11);
    }

    public static void openAddFavoriteDestination(Activity activity, L2SearchResult poiToSet) {
        Intent intent = JumpNavigator.createIntent(AddFavoriteActivity.class);
        intent.putExtra("destination", poiToSet);
        intent.putExtra("showBackButton", true);
        activity.startActivityForResult(intent, 11);
    }

    public static void openRouteDetail(Activity activity, L2SearchResult destination, boolean showBackButton) {
        Intent intent = JumpNavigator.createIntent(RouteDetailActivity.class);
        intent.putExtra("routeDetailDestination", destination);
        intent.putExtra("showBackButton", showBackButton);
        activity.startActivityForResult(intent, 12);
    }

    public static void openSettings(Activity activity, boolean showBackButton) {
        Intent intent = JumpNavigator.createIntent(SettingsActivity.class);
        intent.putExtra("showBackButton", showBackButton);
        activity.startActivityForResult(intent, 13);
    }

    public static void openProfile(Activity activity) {
        Intent intent = JumpNavigator.createIntent(ProfileActivity.class);
        intent.putExtra("showBackButton", false);
        activity.startActivityForResult(intent, 15);
    }

    /**
     * WebViewActivity builds its own intent, which already carries the signed URL. showBackButton
     * false hides the back button there, and the explicit null closeEvent makes
     * getSerializableExtra return null, so neither button broadcasts a close event.
     */
    public static void openWebView(Activity activity) {
        Intent intent = WebViewActivity.createLaunchIntent(activity);
        intent.putExtra("showBackButton", false);
        intent.putExtra("closeEvent", ((Serializable)null));
        activity.startActivityForResult(intent, 14);
    }
}
