/*
 * Creates AndroidPlayer instances that share one application context and dispatcher. Building the
 * factory first deletes every file in the context's files directory whose name starts with
 * "audiotmp.", the prefix AndroidPlayer uses for the temporary copies made in realize. This stops
 * copies left by earlier runs from piling up.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;

import com.vellavex.navigation.platform.audio.PlayerFactory;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;

import javax.microedition.media.Player;

public final class AndroidPlayerFactory extends PlayerFactory {
	private Context context;
	private Dispatcher executors;

	public AndroidPlayerFactory(Context context, Dispatcher executors) {
		this.context = context;
		this.executors = executors;
    	
        /*
         * Remove old temporary audio files. Since there is no way to know
         * whether the temp file is open elsewhere, we remove them all.
         */
        File[] filesList = context.getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String name) {
                return name.startsWith("audiotmp.");
            }
        });
        for (File f : filesList) {
            Log.info(Log.AUDIOPLAYER, "deleting stale audio file '" + f.getAbsolutePath() + "'");
            f.delete();
        }
	}

	@Override
	public final Player createPlayer(InputStream aStream) {
		// The player takes its own executor from the dispatcher in its constructor, so players do
		// not share one.
		return new AndroidPlayer(aStream, executors, context);
	}
}
