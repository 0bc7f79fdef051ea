/*
 * Keeps the app's parameter preferences in step with the engine and with a copy of the preferences
 * file in the shared debug folder. The constructor either restores the live preferences from that
 * copy or writes defaults and refreshes the copy. It then pushes every stored integer parameter
 * out as a forced update broadcast and mirrors the server settings into the shared settings
 * object. Once register is called, engine parameter callbacks are compared against stored values,
 * broadcast when different, saved, and followed by a fresh copy of the preferences file;
 * unregister and first-start changes also refresh that copy.
 */
package com.fenlerix.android.parameter;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.ParametersUpdateIntent;
import com.fenlerix.android.ui.broadcast.UserInfoBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.UserInfoListener2;
import com.fenlerix.library.common.listener.parameters.ParametersListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParameterManager  implements SharedPreferences.OnSharedPreferenceChangeListener, UserInfoListener2, ParametersListener {
	private final Context context;
	private final PreferencesParameters parameters;
	/**
	 * Filled only by onSharedPreferenceChanged, keyed by preference name.
	 */
	private final HashMap<String, Integer> parameterValues = new HashMap<>();
	private final UserInfoBroadcastReceiver userInfoReceiver = new UserInfoBroadcastReceiver(this);
	private final boolean persistToFile;
	protected final SharedPreferencesSettings settings;
	/**
	 * Guards register and unregister so each pairing adds and removes the listeners at most once.
	 */
	private boolean registered;

	public ParameterManager(Context c, SharedPreferencesSettings preferencesSettings, PreferencesParameters preferences) {
		context = c;
		parameters = preferences;
		settings = preferencesSettings;
		persistToFile = true;
		registered = false;

		// Create directory if required
		File folder = getSharedFolder();
		// getSharedFolder returns null when external storage is not ready, and then no folder is
		// created.
		if (folder != null && !folder.exists()) {
			if (!folder.mkdirs()) {
				new StringBuilder("Failed to create folder ").append(folder.getAbsolutePath());
			}
		}

		final File backup = getBackupFile();
		// The restore branch below runs only when the copy exists, the live preferences file
		// exists and areAllUnset is true, which by its code means every known key already holds a
		// stored value. Otherwise defaults are written and the live file is copied over the
		// backup.
		final File prefs = findSharedPrefsFile();
		// Restore from backup
		if (persistToFile && backup.exists() && prefs != null &&
				(parameters == null || parameters.areAllUnset())) {
			final File prefsPrivate = findSharedPrefsFile();
			if (backup == null || prefsPrivate == null) {
				// Shouldn't happen
			} else {
				// A failed copy is tried once more, and the second result is not checked;
				// reloadPreferences then makes the SharedPreferences object read the replaced
				// file.
				if (!copyFile(backup, prefsPrivate)) {
					copyFile(backup, prefsPrivate);
				}
				parameters.reloadPreferences(c);
			}
		} else {
			// Save in backup
			if (persistToFile) {
				// saveDefaults overwrites every key in the parameter set with its default, before
				// restoreSettings copies the file, so the copy already holds those defaults.
				parameters.saveDefaults();
				parameters.setDebugDefaults();
				restoreSettings(backup);
			} else if (prefs == null) {
				parameters.saveDefaults();
				parameters.setDebugDefaults();
			}
		}
		// Runs on both branches, so listeners receive the full stored set at construction even
		// when nothing changed.
		sendStoredParameters(parameters);

		writeWebServiceSettings();
	}

	public final PreferencesParameters getParameters() {
		return parameters;
	}

	/**
	 * Hooks this object into the engine's parameter callbacks and the user-info broadcasts; a
	 * second call before unregister does nothing.
	 */
	public final void register() {
		if (!registered) {
			registered = true;
			CoyoteApplication.getInstance().getEngine().registerParametersListener(this);
			// Listen to user info broadcasts
			CustomLocalBroadcastManager.getInstance().registerReceiver(userInfoReceiver, UserInfoBroadcastReceiver.createFilter());
		}
	}

	public final void unregister() {
		if (registered) {
			registered = false;
			CoyoteApplication.getInstance().getEngine().unregisterParametersListener(this);
			CustomLocalBroadcastManager.getInstance().unregisterReceiver(userInfoReceiver);

			if (persistToFile) {
				// The live preferences file is copied onto the backup so the copy reflects
				// everything saved while registered.
				restoreSettings(getBackupFile());
			}
		}
	}

	/**
	 * Copies from the live preferences file to the backup, not the other way, retrying once on
	 * failure. Returns false when either file is null, including when the preferences file does
	 * not exist yet.
	 */
	private boolean restoreSettings(final File backup) {
		boolean ok = false;
		final File prefs = findSharedPrefsFile();

		if (backup == null || prefs == null) {
			ok = false;
		} else {
			ok = copyFile(prefs, backup);
			if (!ok) {
				ok = copyFile(prefs, backup);
			}
		}
		return ok;
	}

	/**
	 * Resolves the file Android uses for the "CoyotePrefs" preferences under the app data
	 * directory; returns null while that file does not exist, e.g. before the first commit.
	 */
	private File findSharedPrefsFile() {
		String prefsPathPrivate = context.getApplicationInfo().dataDir + "/shared_prefs/CoyotePrefs.xml";
		File prefsPrivate = new File(prefsPathPrivate);
		return prefsPrivate.exists() ? prefsPrivate : null;
	}

	private static File getSharedFolder() {
		return com.fenlerix.android.app.CoyoteApplication.isExternalStorageReady() ? com.fenlerix.android.app.CoyoteApplication.getDebugDir() : null;
	}

	/**
	 * Same file name as the live preferences file, placed in the shared debug folder.
	 */
	private File getBackupFile() {
		return persistToFile ? new File(getSharedFolder(), "CoyotePrefs.xml") : null;
	}

	/**
	 * Byte copy from source to target, creating target first when missing; FileOutputStream
	 * truncates any existing contents. The loop stops when read returns 0 or -1, and the result is
	 * true only when the copy and both closes finish without an IOException.
	 */
	private static boolean copyFile(File source, File target) {
		boolean ok = false;
		try {
			if (!target.exists()) {
				target.createNewFile();
			}
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte['Ѐ'];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
			ok = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ok;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only String values that parse as integers and Integer values are recorded; any other
		// type, or a value of -1, leaves parameterValues untouched. Example: the String "12"
		// stores 12 under the key, while a non-numeric String makes Integer.valueOf throw
		// NumberFormatException.
		Object obj = prefs.getAll().get(key);
		int value = -1;
		if (obj.getClass().equals(String.class)) {
			value = Integer.valueOf((String) obj);
		} else if (obj.getClass().equals(Integer.class)) {
			value = (Integer) obj;
		}
		if (value != -1) {
			parameterValues.put(key, value);
		}
	}

	private static void toIdArray(List<ParameterModel> parameterModels) {
		if (parameterModels != null && parameterModels.size() > 0) {
			long[] parameterIds = new long[parameterModels.size()];
			int i = 0;
			for (int m = 0, size = parameterModels.size(); i < size; ++i, m = i) {
				ParameterModel parameterModel = parameterModels.get(m);
				parameterIds[i] = (long) parameterModel.getId();
			}
		}
	}
	/**
	 * Mirrors the four real-time server values into the shared settings under the webService keys;
	 * called from the constructor and after each successful backup in on_parameters.
	 */
	private void writeWebServiceSettings() {
		settings.setString("webServiceHost", this.parameters.getRtServerHost());
		settings.setInt("webServicePort", this.parameters.getRtServerPort());
		settings.setString("webServicePath", this.parameters.getRtServerPath());
		settings.setString("webServiceMethod", this.parameters.getRtServerMethod());
	}

	/**
	 * These user-info callbacks have no effect in this class; only setFirstStart acts.
	 */
	@Override
	public final void setSubscriptionEnd(Date subscriptionEndDate) {}

	@Override
	public final void setReliability(int reliability) {}

	@Override
	public final void onStringReceived(String message) {

	}

	@Override
	public final void setFirstStart(boolean isFirstStart) {
		// Goes on only when the stored CONFIG_FIRST_START reads as 1 (a missing key counts as 1)
		// and isFirstStart is false. Example: stored 1 with isFirstStart false continues, while
		// isFirstStart true returns at once. The key is then set to 0 by remove, the settings flag
		// is updated and the live file is copied to the backup.
		if (!(parameters.setBoolean("CONFIG_FIRST_START", true)
				&& !isFirstStart)) {
			return;
		}
		parameters.remove("CONFIG_FIRST_START");
		settings.setFirstStart(isFirstStart);
		if (persistToFile) {
			restoreSettings(getBackupFile());
		}
	}

	private void sendStoredParameters(PreferencesParameters parameters) {
		List<ParameterModel> toSend = new ArrayList<ParameterModel>();

		Object obj;
		ParameterModel parameter;
		// Only Integer-valued preferences whose key maps to a parameter id are sent; String or
		// boolean entries and unknown names (id -1) are skipped.
		for (Map.Entry<String, ?> entry : parameters.getAllValues()
				.entrySet()) {
			obj = entry.getValue();
			if (obj.getClass().equals(Integer.class)) {
				int parameterId = parameters.getIdByName(entry
						.getKey());
				if (parameterId != -1) {
					int value = ((Integer) obj).intValue();
					parameter = new ParameterModel(
							parameterId, value);
					toSend.add(parameter);
				}
			}
		}

		broadcastChanges(toSend, true);
	}

	private void broadcastChanges(List<ParameterModel> parameterModels, boolean force) {
		List<ParameterModel> changedParameters = new ArrayList<ParameterModel>();

		for (ParameterModel parameter : parameterModels) {
			// A missing key reads as -1, so any incoming value other than -1 counts as a change.
			// Example: stored 3 with incoming 5 is kept, while incoming 3 is dropped unless force
			// is set.
			int currentValue = parameters.getInt(parameters.getKeyName(parameter.getId()), -1);
			// Add parameter if forced or if value is changed.
			if (force || currentValue != parameter.getValue()) {
				String str = "> " + parameters.getKeyName(parameter.getId())
						+ " has changed from " + currentValue + " to "
						+ parameter.getValue();
				changedParameters.add(parameter);
			}
		}

		// No broadcast is sent when nothing changed.
		if (!changedParameters.isEmpty()) {
			CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new ParametersUpdateIntent(ParametersUpdateIntent.Type.UPDATE, changedParameters));
		}
	}

	@Override
	public void on_parameters(List<com.fenlerix.library.common.model.parameters.ParameterModel> parameterModels) {
		List<ParameterModel> parameterList = ParameterModel.fromBaseList(parameterModels);
		// The comparison runs before saveParameters so incoming values are measured against the
		// old stored values; after saving they would always match.
		broadcastChanges(parameterList, false);

		boolean changed = this.parameters.saveParameters(parameterList);

		// saveParameters returns the commit result, so this exits when the write failed, not when
		// the values were unchanged.
		if (!changed) {
			return;
		}

		// Search for the first start parameter
		ParameterModel parameterFirstStart = null;
		Iterator<ParameterModel> iterator = parameterList.iterator();
		while (iterator.hasNext()) {
			ParameterModel parameter = iterator.next();
			// The first model with id 9 is taken, and any later ones are ignored.
			if (parameter.getId() == 9) {
				parameterFirstStart = parameter;
				break;
			}
		}

		// Notify the first start parameters update
		if (parameterFirstStart != null) {
			new StringBuilder("onParametersUpdated first start has been updated to ").append(parameterFirstStart.getValue());
			// The settings flag comes from the CONFIG_FIRST_START value just saved, read as true
			// when it equals 1, with true as the default for a missing key.
			settings.setFirstStart(this.parameters.setBoolean("CONFIG_FIRST_START", true));
		}

		boolean backupSettingsFile = true;
		// backupSettingsFile stays true when persistence is off, and the web service settings are
		// then written without any copy.
		if (persistToFile) {
			backupSettingsFile = restoreSettings(getBackupFile());
		}

		if (backupSettingsFile) {
			writeWebServiceSettings();
			toIdArray(parameterList);
		}
	}
}
