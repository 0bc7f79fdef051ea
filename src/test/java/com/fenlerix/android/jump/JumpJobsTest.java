/*
 * Runs feature tests on the jump screens, with the application already initialized by the @Before
 * step. Each test builds its screen with Robolectric, acts through views, started intents and
 * results, and then checks the stored state: destinations kept by DestinationManager, preferences,
 * files in the app's directories, or requests answered by local servers opened on the ports that
 * the app's string resources name. Tests that inflate themed screens call installedTheme first. It
 * may create a default theme directory and records it in themeMadeHere, so the @After step removes
 * only what the test made. Favourite counts are read relative to whatever is already stored.
 */
package com.fenlerix.android.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;

import com.evriza.capptain.ShadowReverseGeocoder;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteStartupActivity;
import com.fenlerix.android.jump.activity.external.AddressActivity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerix.android.jump.activity.JumpMenu;
import com.fenlerix.android.jump.activity.ProfileActivity;
import com.fenlerix.android.jump.activity.ProfileActivity.Profil;
import com.fenlerix.android.jump.activity.SearchActivity;
import com.fenlerix.android.jump.activity.WebViewActivity;
import com.fenlerix.android.jump.activity.favorites.AddFavoriteActivity;
import com.fenlerix.android.jump.activity.favorites.FavoritesActivity;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.jump.activity.migration.FreemiumMigrationActivity;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.jump.utils.WSEmail;
import com.fenlerix.android.jump.utils.WSManufacturer;
import com.fenlerix.android.jump.view.component.NavJumpers;
import com.fenlerix.android.jump.view.component.SearchBar;
import com.fenlerix.android.jump.view.menu.JumpMenuSection;
import com.fenlerix.library.common.model.scouts.ScoutRoadModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.ContactsStandIn;
import standin.SearchServerStandIn;
import standin.VendorServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class JumpJobsTest {

    /**
     * Set only when installedTheme created the theme directory. It stays null when the directory
     * already existed, so the cleanup never removes a theme the startup installed.
     */
    private java.io.File themeMadeHere;

    /** The application as the start leaves it: initialized, with its engine. */
    @Before
    public void initializedApplication() throws InterruptedException {
        // the settings come from a timer thread; the main looper is left alone until the engine exists
        for (int i = 0; i < 500 && CoyoteApplication.getInstance().getParameters() == null; i++) {
            // Waits at most 500 × 10 ms = 5 s for the parameters, sleeping on this thread rather
            // than running the main looper.
            Thread.sleep(10);
        }
        // initialize is called after the wait, whether or not the parameters arrived in time.
        CoyoteApplication.getInstance().initialize();
    }

    /** A default theme in place, as the start installs it (taken away after the test). */
    private void installedTheme() {
        java.io.File theme = new java.io.File(CoyoteApplication.getThemeDir(), "default/1.0");
        // mkdirs is attempted only when the directory is missing, and a failed mkdirs leaves
        // themeMadeHere null.
        if (!theme.exists() && theme.mkdirs()) {
            themeMadeHere = theme;
        }
        // The theme is set whether or not the directory was made here.
        CoyoteApplication.getInstance().getThemeManager().setTheme("default");
    }

    @After
    public void removeThemeMadeHere() {
        if (themeMadeHere != null) {
            // Removes 1.0 and then its parent default. A delete only succeeds on an empty
            // directory, so files put there during a test leave both directories in place.
            themeMadeHere.delete();
            themeMadeHere.getParentFile().delete();
        }
    }

    @Test
    public void addressLinksOpenTheSearchWithTheirDestination() {
        // Three link shapes: a geo query in q, a maps address in daddr, and a custom scheme with a
        // percent-encoded q.
        String[] links = {
                "geo:0,0?q=10 rue de la Paix, Paris",
                "http://maps.example/maps?saddr=here&daddr=Gare%20de%20Lyon",
                "waze://?q=Place%20Bellecour%2C%20Lyon"};
        // The expected destinations are decoded: %20 becomes a space and %2C a comma, so
        // "Place%20Bellecour%2C%20Lyon" gives "Place Bellecour, Lyon".
        String[] destinations = {"10 rue de la Paix, Paris", "Gare de Lyon", "Place Bellecour, Lyon"};
        for (int i = 0; i < links.length; i++) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]));
            // create() alone is enough here, because the search intent is already recorded and the
            // activity finishing by the time it returns.
            AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, view).create().get();
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals(destinations[i], search.getStringExtra("searchText"));
            assertTrue(activity.isFinishing());
        }
        // a link whose destination is empty opens the app instead
        for (String link : new String[] {"http://maps.example/maps?saddr=here&daddr=", "geo:0,0?q=", "waze://?q="}) {
            AddressActivity activity = Robolectric.buildActivity(AddressActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
            assertEquals(ICoyoteStartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void favouriteDeletedFromTheListLeavesStorage() {
        L2SearchResult office = new L2SearchResult(45.76, 4.83);
        office.setName("Office");
        office.setFavoriteType(L2SearchResult.FavoriteType.OTHER);
        DestinationManager.getInstance().addDestination(office, DestinationManager.DestinationType.FAVORITE);
        // The expected count is read from storage after the add, so favourites left by earlier
        // tests are included.
        int stored = DestinationManager.getInstance().getDestinations(DestinationManager.DestinationType.FAVORITE).size();
        installedTheme();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.favorite_list);
        assertEquals(stored, list.getAdapter().getCount());
        int row = 0;
        // Finds the added favourite's row by equals, because its position depends on what else is
        // stored.
        while (!office.equals(list.getAdapter().getItem(row))) {
            row++;
        }

        favorites.findViewById(R.id.favorite_edit_button).performClick();
        // Measuring the list and laying it out at 480 × 2000 px creates its row views; getChildAt
        // only reaches rows that fit in that height.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(row).findViewById(R.id.delete_icon).performClick();
        View question = favorites.findViewById(R.id.question_layout);
        // The question text and both button labels are joined with single spaces, in the app's
        // French strings.
        assertEquals("Supprimer ce favori ? Oui Non", ((TextView) question.findViewById(R.id.question_text)).getText()
            + " " + ((TextView) question.findViewById(R.id.question_yes_button).findViewById(R.id.text)).getText()
            + " " + ((TextView) question.findViewById(R.id.question_no_button).findViewById(R.id.text)).getText());
        question.findViewById(R.id.question_yes_button).performClick();
        // Both the stored favourites and the adapter lose exactly one entry once Yes is pressed.
        assertEquals(stored - 1, DestinationManager.getInstance().getDestinations(DestinationManager.DestinationType.FAVORITE).size());
        assertEquals(stored - 1, list.getAdapter().getCount());
    }

    @Test
    public void addFavouriteNeedsANameThenStoresThePickedPlace() {
        installedTheme();
        AddFavoriteActivity screen = Robolectric.buildActivity(AddFavoriteActivity.class).setup().get();
        screen.findViewById(R.id.favorite_address).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        L2SearchResult picked = new L2SearchResult(43.29, 5.37);
        // The picked place comes back as the "destination" extra of an OK result.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("destination", picked));
        EditText name = screen.findViewById(R.id.favorite_name);
        name.setText("");
        // With an empty name the validate button is disabled, even though a place was picked.
        assertFalse(screen.findViewById(R.id.favorite_validate_button).isEnabled());

        name.setText("Harbour");
        screen.findViewById(R.id.favorite_validate_button).performClick();
        List<String> names = new ArrayList<>();
        for (L2SearchResult favorite : DestinationManager.getInstance().getDestinations(DestinationManager.DestinationType.FAVORITE)) {
            names.add(favorite.getName());
        }
        // If the assertion fails, its message shows the stored names.
        assertTrue(names.toString(), names.contains("Harbour"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchWithoutQueryListsTheRecentDestinations() {
        installedTheme();
        L2SearchResult station = new L2SearchResult(45.76, 4.86);
        station.setName("Part-Dieu");
        // The station is added to the RECENT list before the screen is built, so it is in the list
        // the screen shows at setup.
        DestinationManager.getInstance().addDestination(station, DestinationManager.DestinationType.RECENT);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.result_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(((L2SearchResult) results.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.toString(), names.contains("Part-Dieu"));
    }

    @Test
    public void searchSubmittedAsksTheSearchServerAndTheContacts() throws Exception {
        installedTheme();
        String server = RuntimeEnvironment.getApplication().getString(R.string.search_server);
        // The port is the part of the search_server string after its first colon, so the resource
        // holds a host:port value; for example, localhost:8080 gives 8080.
        try (SearchServerStandIn places = new SearchServerStandIn(Integer.parseInt(server.substring(server.indexOf(':') + 1)))) {
            places.addPlace("Gare de Lyon", "Place Louis-Armand", "75012 Paris", 48.844, 2.373, "station");
            // "Louvre" does not contain "gare", so only Gare de Lyon and the contact Gareth should
            // match.
            places.addPlace("Louvre", "Rue de Rivoli", "75001 Paris", 48.861, 2.336, "museum");
            ContactsStandIn.install();
            // a contact at an address the geocoder knows
            ContactsStandIn.addContact("Gareth", "0102030405", "5 rue de Lyon, 75012 Paris");
            Address home = new Address(Locale.FRANCE);
            home.setAddressLine(0, "5 rue de Lyon");
            home.setPostalCode("75012");
            home.setLocality("Paris");
            home.setLatitude(48.846);
            home.setLongitude(2.372);
            // Registers the contact's address with ShadowReverseGeocoder, so the contact's result
            // gets its position from that address.
            ShadowReverseGeocoder.addPlace(home);
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            SearchBar bar = search.findViewById(R.id.search_bar);
            bar.setText("gare");
            ((EditText) bar.getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView results = search.findViewById(R.id.result_view);
            // Polls up to 300 × 10 ms, idling the main looper each time, until the adapter holds
            // exactly two results, since the server and contact answers arrive after the search is
            // submitted.
            for (int i = 0; i < 300 && !(results.getAdapter().getCount() == 2); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            Map<String, L2SearchResult> found = new HashMap<>();
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                L2SearchResult result = (L2SearchResult) results.getAdapter().getItem(i);
                found.put(result.getName(), result);
            }
            assertEquals(Set.of("Gare de Lyon", "Gareth"), found.keySet());
            // Gareth's latitude is the geocoded 48.846, within 1e-6.
            assertEquals(48.846, found.get("Gareth").getPosition().getLat(), 1e-6);
        } finally {
            // The geocoder is reset in finally so the place added here does not reach later tests.
            ShadowReverseGeocoder.reset();
        }
    }

    @Test
    public void migrationScreenOpensTheStoreAndStopsAskingAgain() {
        installedTheme();
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the screen reads true when it is created.
        preferences.edit().putBoolean("shouldDisplayMigrationMessage", true).commit();
        FreemiumMigrationActivity screen = Robolectric.buildActivity(FreemiumMigrationActivity.class).setup().get();
        screen.findViewById(R.id.jump_migration_button_discover).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The store is opened through a market: URI.
        assertEquals("market", store.getData().getScheme());
        // The read defaults to true, so false shows the screen stored false rather than leaving
        // the key unset.
        assertFalse(preferences.getBoolean("shouldDisplayMigrationMessage", true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void jumpersShowTheRadiusRowForFiveSecondsOnALongPressAndCountTheScoutsOnBothWaysWhenAsked() throws Exception {
        installedTheme();
        // Turning opposite_scout on makes the guidance count include scouts going the other way.
        CoyoteApplication.getInstance().getPreferences().setBoolean("opposite_scout", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NavJumpers jumpers = new NavJumpers(host);
        host.setContentView(jumpers);
        View radius = jumpers.findViewById(R.id.jumpers_radius_layout);
        View guidance = jumpers.findViewById(R.id.jumpers_guidance_layout);
        ShadowLooper.idleMainLooper();
        // Both rows stay hidden until show() is called.
        assertFalse(radius.isShown() || guidance.isShown());
        // the vehicle long-pressed on the map (as Nav hands it on), in zone mode
        jumpers.show();
        ShadowLooper.idleMainLooper();
        assertTrue(radius.isShown() && !guidance.isShown());
        // Advancing the looper clock by 6 s goes past the radius row's 5 s display, so the row is
        // hidden again.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(radius.isShown() || guidance.isShown());
        // 4 scouts on the same way, 2 the other way, whose qualities are 9 and 7
        jumpers.on_scout_road(new ScoutRoadModel(1, "A7", true, 4, 2, 120, 9, 7, 6));
        ShadowLooper.idleMainLooper();
        // With opposite_scout on, 4 same-way scouts plus 2 other-way scouts give the displayed 6.
        assertEquals("6", ((TextView) jumpers.findViewById(R.id.jumpers_guidance_count)).getText().toString());
    }

    @Test
    public void profileScreenShowsTheChosenProfileAsJson() throws Exception {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Spinner profiles = screen.findViewById(R.id.spinner_profil);
        // Selects the APP entry by its enum ordinal, which must match the spinner's item order.
        profiles.setSelection(Profil.APP.ordinal());
        ShadowLooper.idleMainLooper();
        String json = ((EditText) screen.findViewById(R.id.edittext_json)).getText().toString();
        // Passes whenever the edit text parses as a JSON object; the length check only forces that
        // parse.
        assertTrue(json, new org.json.JSONObject(json).length() >= 0);
        // The couchbase_id label must have had its %s placeholder filled.
        assertFalse(((TextView) screen.findViewById(R.id.couchbase_id)).getText().toString().contains("%s"));
    }

    @Test
    public void portalScreenLoadsTheSignedPartnerAddress() {
        installedTheme();
        Intent launch = WebViewActivity.createLaunchIntent(RuntimeEnvironment.getApplication());
        String url = launch.getStringExtra("url_to_load");
        assertTrue(url, url.startsWith(RuntimeEnvironment.getApplication().getString(R.string.portal_launch_url) + "?device_id="));
        // The address ends with &hash= followed by 32 lowercase hex characters.
        assertTrue(url, url.matches(".*&hash=[0-9a-f]{32}$"));
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        // The screen loads exactly the address built into the launch intent.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void menuSectionOpensSearchAndAsksForAMissingHome() throws Exception {
        installedTheme();
        // With all destinations cleared there is no home favourite, so the home button starts a
        // search of type FAVORITE_HOME.
        DestinationManager.getInstance().clearDestinations();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpMenuSection section = new JumpMenuSection(host, null);
        host.setContentView(section);
        section.register();
        section.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        section.findViewById(R.id.favorite_home_button).performClick();
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.SearchType.FAVORITE_HOME, home.getSerializableExtra("typeOfSearch"));
        section.unregister();
    }

    @Test
    public void jumpMenuMutesTheVoiceOpensSettingsAndExits() throws Exception {
        installedTheme();
        JumpMenu menu = Robolectric.buildActivity(JumpMenu.class).setup().get();
        boolean announced = CoyoteApplication.getInstance().getPreferences().getBoolean("guidance_announce");
        menu.findViewById(R.id.guidance_mute_button).performClick();
        // The mute button flips guidance_announce from whatever value it held before.
        assertEquals(!announced, CoyoteApplication.getInstance().getPreferences().getBoolean("guidance_announce"));

        menu.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.exit_button).performClick();
        // The exit button sets the application's shutdown mode to SHUTDOWN and finishes the menu.
        assertEquals(ICoyoteNewApplication.ShutdownMode.SHUTDOWN, ICoyoteNewApplication.getInstance().getShutdownMode());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void vendorServicesCheckTheEmailAndSubscribeTheDeviceOnce() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.vendor_check_email_url);
        // The vendor server is opened on the port of the vendor_check_email_url resource, so both
        // services below reach it.
        int port = Uri.parse(url).getPort();
        try (VendorServerStandIn vendor = new VendorServerStandIn(port)) {
            // The device is still unknown here, because addDevice has not registered it yet.
            assertEquals(WSEmail.Result.ERROR_DEVICE_NOT_FOUND, WSEmail.checkEmail("device-1", "partner"));
            vendor.addDevice("device-1", true, true, "alert_profiles_max");
            WSEmail.Result checked = WSEmail.checkEmail("device-1", "partner");
            assertEquals(WSEmail.Result.SUCCESS, checked);
            // The result also carries the document id given to addDevice.
            assertEquals("alert_profiles_max", checked.documentId);

            assertEquals(WSManufacturer.Result.ERROR_PHONE_NOT_ELIGIBLE, WSManufacturer.subscribeDevice("user", "serial-1", "partner"));
            vendor.addEligibleSerial("serial-1");
            assertEquals(WSManufacturer.Result.SUCCESS, WSManufacturer.subscribeDevice("user", "serial-1", "partner"));
            assertTrue(vendor.isSubscribed("serial-1"));
            // A second subscription of the same serial is refused with ERROR_OFFER_ALREADY_ADDED,
            // so the device is subscribed only once.
            assertEquals(WSManufacturer.Result.ERROR_OFFER_ALREADY_ADDED, WSManufacturer.subscribeDevice("user", "serial-1", "partner"));
        }
    }

    @Test
    public void settingsResetClearsDestinationsPreferencesAndTiles() throws Exception {
        installedTheme();
        L2SearchResult office = new L2SearchResult(45.76, 4.83);
        office.setName("Office");
        DestinationManager.getInstance().addDestination(office, DestinationManager.DestinationType.RECENT);
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("userPremium", "true").commit();
        // A tile file in tile_cache/12 under the storage's tiles directory, used to see what the
        // reset removes.
        java.io.File tiles = new java.io.File(CoyoteApplication.getStorage().resolveDirectory("tiles"), "tile_cache/12");
        tiles.mkdirs();
        java.io.File tile = new java.io.File(tiles, "1_2.png");
        tile.createNewFile();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("showBackButton", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Pressing Yes on the question layout answers the reset question directly, with no other
        // step first.
        settings.findViewById(R.id.question_layout).findViewById(R.id.question_yes_button).performClick();

        assertTrue(DestinationManager.getInstance().getDestinations(DestinationManager.DestinationType.RECENT).isEmpty());
        assertFalse(preferences.contains("userPremium"));
        assertFalse(tile.exists());
        // The reset deletes the tile file but keeps its directory.
        assertTrue(tiles.exists());
    }
}
