/*
 * Carries out the settings reset once the user confirms. It stops any running guidance, clears the
 * destinations, wipes the default shared preferences and deletes cached map tiles. It then plays a
 * sound, sets defaults_applied, hides the question and shows the validation view. Guidance is
 * stopped first, so destinations are cleared after nothing is guiding toward them.
 */
package com.fenlerix.android.jump.activity.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.StorageLocator;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;

import java.io.File;

final class ResetConfirmClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    ResetConfirmClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // arrêt du guidage, puis effacement de la destination courante
        // et de son historique

        CoyoteGuidance coyoteGuidance = CoyoteGuidance.getInstance();
        // stop() is called only when the guidance is in a state other than STOPPED.
        if (coyoteGuidance.getState() != CoyoteGuidance.GuidanceState.STOPPED) {
            coyoteGuidance.stop();
        }

        activity.destinationManager.clearDestinations();

        // effacement des prefs
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        if (defaultSharedPreferences != null) {
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.clear();
            editor.commit();
        }

        StorageLocator storageLocator = CoyoteApplication.getStorage();
        File newStorage = storageLocator.resolveDirectory("tiles");
        File tiledir = new File(newStorage, "tile_cache");

        // delete cached tiles, keeping the cache folders themselves
        File[] dirs = tiledir.listFiles();
        // listFiles() returns null when tile_cache is missing or cannot be read; the empty array
        // then skips the loop.
        for (File dir : dirs != null ? dirs : new File[0])
        {
            if(dir.isDirectory())
            {
                // Only the entries inside each subdirectory are deleted, so the subdirectories of
                // tile_cache stay in place for later caching.
                for(File tile : dir.listFiles())
                {
                    activity.deleteRecursively(tile);
                }
            }
        }

        CoyoteSoundManager.playThxBip();
        CoyoteApplication.getInstance().getPreferences().setBoolean("defaults_applied", true);
        activity.questionLayout.setVisibility(View.GONE);
        activity.validationView.show();
    }
}
