/*
 * Writes a key-value backup only when the location, language and default-country settings are all
 * true; otherwise onBackup writes nothing. Four entities go out in this order: country code,
 * language, a true flag and format version 2. Each entity is a header giving its byte length,
 * followed by exactly that many bytes.
 */
package com.fenlerix.android.icoyote;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Backs up the chosen location and language once the initial setup is complete.
 */
public class ICoyoteBackupAgent extends BackupAgent {

	/**
	 * These strings name the entities in the backup set, so a restore must read the same keys;
	 * renaming one leaves earlier data under the old key.
	 */
	private final String versionKey = "version_backup_key";
	private final String locationKey = "location_backup_key";
	private final String languageKey = "language_backup_key";
	private final String flagKey = "flag_backup_key";

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {

        ICoyoteNewApplication application = ICoyoteNewApplication.getInstance();
        // The cast assumes getPreferences returns an AppSettings; any other type throws
        // ClassCastException before anything is written.
        AppSettings applicationSettings = (AppSettings) application.getPreferences();

        // just back up data if everything is available
		if (applicationSettings.getBooleanValue("location_chosen", false)
		 && applicationSettings.getBooleanValue("language_set", false)
		 && applicationSettings.getBooleanValue("default_country_set", false)) {

			String defaultCountry = application.getDefaultCountryCode();
			String defaultLanguage = application.getDefaultLanguage();
	
			writeEntity(locationKey, defaultCountry, data);
			writeEntity(languageKey, defaultLanguage, data);

			{
			 // Write the backup flag
			 ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
			 // The enclosing braces scope these locals so that the version block below can reuse
			 // the same names.
			 DataOutputStream outWriter = new DataOutputStream(bufStream);
			 outWriter.writeBoolean(true);
			 // writeBoolean emits one byte, so len is 1.
			 byte[] buffer = bufStream.toByteArray();
			 int len = buffer.length;
			 data.writeEntityHeader(flagKey, len);
			 data.writeEntityData(buffer, len);
			}

			// Write the backup format version
	        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
	        DataOutputStream outWriter = new DataOutputStream(bufStream);
			outWriter.writeInt(2);
			// writeInt emits four big-endian bytes, so for 2 the buffer is 00 00 00 02 and len is
			// 4.
			byte[] buffer = bufStream.toByteArray();
			int len = buffer.length;
			data.writeEntityHeader(versionKey, len);
			data.writeEntityData(buffer, len);

			new StringBuilder().append("data backed up : ").append(data);

		}
	}

	private static void writeEntity(String key, String entity, BackupDataOutput data) throws IOException {
		// getBytes uses the platform default charset; a null value throws NullPointerException
		// here.
		byte[] buffer = entity.getBytes();
		int len = buffer.length;
		data.writeEntityHeader(key, len);
		data.writeEntityData(buffer, len);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
	}

}
