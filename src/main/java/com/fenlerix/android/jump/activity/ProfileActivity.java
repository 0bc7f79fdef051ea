/*
 * Builds a debug screen where three spinners (country, POI type, profile) pick which profile JSON
 * is generated and shown in an editable text field. onCreate fills the spinners. The POI type list
 * is regrouped so that types the engine or the exporter can classify come first, sorted, and
 * poiTypeIds is rebuilt in that same order so that a spinner position maps back to a type id.
 * Country and POI selections call updateJsonText, which reads all three spinners and dispatches to
 * the matching ProfileJsonExporter method. A DimWakeLock is held from onResume until onPause.
 */
package com.fenlerix.android.jump.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordevia.poi.PoiFilter;
import com.lordevia.service.android.DimWakeLock;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.couchbase.CouchbaseSync;
import com.fenlerix.android.jump.service.ProfileJsonExporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileActivity extends Activity implements AdapterView.OnItemSelectedListener {

    Spinner countrySpinner, poiTypeSpinner, profilSpinner;
    private EditText jsonEditText;
    private TextView couchbaseIdText;
    private DimWakeLock serviceHelper;

    /**
     * Starting list of POI type ids. buildPoiTypeAdapter replaces it with a reordered array whose
     * index i matches POI spinner position i, and updateJsonText relies on that alignment.
     */
    int poiTypeIds[] = new int[]{101, 102, 104, 107, 108, 109, 115, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 201, 202, 203,
            204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224,
            225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profil_information);

        countrySpinner = (Spinner) findViewById(R.id.spinner_country);
        poiTypeSpinner = (Spinner) findViewById(R.id.spinner_poi_type);
        profilSpinner = (Spinner) findViewById(R.id.spinner_profil);
        jsonEditText = (EditText) findViewById(R.id.edittext_json);

        couchbaseIdText = (TextView) findViewById(R.id.couchbase_id);

        serviceHelper = new DimWakeLock(this);

        // Set country adapter data for spinner
        List<String> countries = new ArrayList<String>();
        // One entry per enum constant in declaration order, so NONE is the first entry.
        for (CountryForAlertProfiles c : CountryForAlertProfiles.values()) {
            countries.add(c.toString());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(dataAdapter);
        countrySpinner.setOnItemSelectedListener(this);

        // Set POI type adapter data for spinner
        ArrayAdapter<String> poiDataAdapter = buildPoiTypeAdapter();
        poiTypeSpinner.setAdapter(poiDataAdapter);
        poiTypeSpinner.setOnItemSelectedListener(this);

        // Set profil adapter data for spinner
        ArrayAdapter<String> profilDataAdapter = buildProfilAdapter();
        profilSpinner.setAdapter(profilDataAdapter);
        // The profile spinner gets its own listener instead of this activity.
        profilSpinner.setOnItemSelectedListener(new ProfileSelectionListener(this));

        // Fill the user id into the label text
        String couchbaseIdTextStr = String.format(couchbaseIdText.getText().toString(), CouchbaseSync.getInstance().getUserId());
        couchbaseIdText.setText(couchbaseIdTextStr);

    }

    /**
     * Classifies each id in poiTypeIds: the engine's flag comes first, and when it is -1 the
     * exporter's alert type is used instead, with the label prefix switching from "st" to "et".
     * Items still at -1 go to a separate list that is appended unsorted after the sorted known
     * items. Each item's count is collected in that final order, so the returned adapter and the
     * rebuilt poiTypeIds line up index for index.
     */
    private ArrayAdapter<String> buildPoiTypeAdapter() {
        // Filtering and sorting POI types
        CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();
        List<String> poiStrings = new ArrayList<String>();
        List<ProfileItem> knownList = new ArrayList<ProfileItem>();
        List<ProfileItem> unknownList = new ArrayList<ProfileItem>();
        List<Integer> poiIntegers = new ArrayList<Integer>();

        // Regrouping POI types
        for (int i : poiTypeIds) {
            int category;
            String prefix = "st";

            // Falls back to the exporter's type when the engine has none
            category = engine.getFlags(i);
            if (category == -1) {
                prefix = "et";
                category = ProfileJsonExporter.resolveAlertType(i);
            }

            if (category == -1) {
                // The label for an unknown type carries the bare category, so its type prefix
                // becomes "-1".
                unknownList.add(new ProfileItem(this, category, replacePoiType(PoiFilter.getTypeName(i), "" + category), i));
            } else {
                knownList.add(new ProfileItem(this, category, replacePoiType(PoiFilter.getTypeName(i), prefix + category), i));
            }
        }

        poiTypeIds = new int[poiTypeIds.length];

        // Uses ProfileItem's natural ordering; unknownList keeps the original array order.
        Collections.sort(knownList);

        // Known types sorted first, unknown types last
        for (ProfileItem pi : knownList) {
            poiIntegers.add(pi.count);
            poiStrings.add(pi.label);
        }

        for (ProfileItem pi : unknownList) {
            poiIntegers.add(pi.count);
            poiStrings.add(pi.label);
        }

        // This is the array that updateJsonText indexes by spinner position.
        poiTypeIds = toIntArray(poiIntegers.toArray(new Integer[poiIntegers.size()]));

        ArrayAdapter<String> poiDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, poiStrings);
        poiDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return poiDataAdapter;
    }

    /**
     * A null name is returned as null, and a name without either prefix is returned unchanged.
     * String.replace swaps every occurrence of the prefix, not only the leading one. For example,
     * "POI_REALTIME_TYPE_FOO" with "et5" becomes "et5_FOO".
     */
    private static String replacePoiType(String name, String replacement) {
        if (name == null) return name;

        String duplicate = name;
        if (name.startsWith("POI_STATIC_TYPE")) {
            duplicate = name.replace("POI_STATIC_TYPE", replacement);
        } else if (name.startsWith("POI_REALTIME_TYPE")) {
            duplicate = name.replace("POI_REALTIME_TYPE", replacement);
        }
        return duplicate;
    }

    private ArrayAdapter<String> buildProfilAdapter() {
        List<String> profilsStrings = new ArrayList<String>();
        for (Profil p : Profil.values()) {
            profilsStrings.add(p.toString());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, profilsStrings);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return dataAdapter;
    }

    /**
     * Unboxes each element in order into a new primitive array of the same length.
     */
    private static int[] toIntArray(Integer[] array_) {
        int[] result = new int[array_.length];
        for (int i = 0; i < array_.length; i++) {
            result[i] = array_[i];
        }
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        updateJsonText();
    }

    /**
     * Builds the JSON for the current spinner choices. The type defaults to 225 whenever the POI
     * position is outside poiTypeIds, for example -1 when nothing is selected. The profile is
     * matched case-insensitively against the Profil names, and a name that matches none leaves the
     * text unchanged. UNLOCK and APP ignore country and type, and DECLARATION uses only the
     * country.
     */
    final void updateJsonText() {
        String country = (String) countrySpinner.getSelectedItem();
        String profilSelected = (String) profilSpinner.getSelectedItem();

        int typePoi = 225;
        int selectedIndex = poiTypeSpinner.getSelectedItemPosition();
        if (selectedIndex >= 0 && selectedIndex < poiTypeIds.length) {
            typePoi = poiTypeIds[selectedIndex];
        }

        if (profilSelected.equalsIgnoreCase(Profil.MAP_DISPLAY.toString())) {
            jsonEditText.setText(ProfileJsonExporter.mapDisplayProfileToJson(country, typePoi));
        } else if (profilSelected.equalsIgnoreCase(Profil.UNLOCK.toString())) {
            jsonEditText.setText(ProfileJsonExporter.unlockProfileToJson());
        } else if (profilSelected.equalsIgnoreCase(Profil.ALERT_AUDIO.toString())) {
            jsonEditText.setText(ProfileJsonExporter.audioProfileToJson(country, typePoi));
        } else if (profilSelected.equalsIgnoreCase(Profil.APP.toString())) {
            jsonEditText.setText(ProfileJsonExporter.appProfileToJson());
        } else if (profilSelected.equalsIgnoreCase(Profil.ALERT_DISPLAY.toString())) {
            jsonEditText.setText(ProfileJsonExporter.displayProfileToJson(country, typePoi));
        } else if (profilSelected.equalsIgnoreCase(Profil.DECLARATION.toString())) {
            jsonEditText.setText(ProfileJsonExporter.declarationProfilesToJson(country));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // nothing
    }

    @Override
    protected void onResume() { // always called after onCreate()
        super.onResume();
        // The wake lock is held only while the activity is in the foreground, paired with the
        // release in onPause.
        serviceHelper.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        serviceHelper.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Constant names become the country spinner entries and are passed as the country string to
     * the exporter.
     */
    public enum CountryForAlertProfiles {
        NONE, FR, BE, DE, ES, IT, NL
    }

    /**
     * Constant names fill the profile spinner and are matched in updateJsonText, so a new constant
     * also needs a branch there.
     */
    public enum Profil {
        UNLOCK, MAP_DISPLAY, ALERT_DISPLAY, ALERT_AUDIO, APP, DECLARATION
    }
}
