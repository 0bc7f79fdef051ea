/*
 * Enables or disables the country and POI type spinners of the profile screen from the selected
 * profile name, then has the activity rebuild its JSON text.
 */
package com.fenlerix.android.jump.activity;

import android.view.View;
import android.widget.AdapterView;

final class ProfileSelectionListener implements AdapterView.OnItemSelectedListener {
    final ProfileActivity activity;

    ProfileSelectionListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The callback arguments are ignored: the selection is read back from the spinner and cast
        // to String, so the spinner must hold strings.
        String selectedItem = (String) activity.profilSpinner.getSelectedItem();
        // UNLOCK and APP use neither spinner, DECLARATION uses only the country, and any other
        // profile uses both.
        if (selectedItem.equals(ProfileActivity.Profil.UNLOCK.name()) || selectedItem.equals(ProfileActivity.Profil.APP.name())) {
            activity.countrySpinner.setEnabled(false);
            activity.poiTypeSpinner.setEnabled(false);
        } else if (selectedItem.equals(ProfileActivity.Profil.DECLARATION.name())) {
            activity.countrySpinner.setEnabled(true);
            activity.poiTypeSpinner.setEnabled(false);
        } else {
            activity.countrySpinner.setEnabled(true);
            activity.poiTypeSpinner.setEnabled(true);
        }
        // Runs after every branch, so the JSON text follows the new spinner states.
        activity.updateJsonText();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
        // ignore
    }
}
