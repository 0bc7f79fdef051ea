/*
 * On run, makes sure the database folder exists and, if it holds no Static.db, streams
 * db/Static.db from the app assets into it in 8192-byte chunks. Subclasses follow the copy by
 * overriding the two empty hooks: onCopyProgress gets whole-percent steps, and onFinished is
 * called at the end of every run, whether the file was copied, already present, missing from the
 * assets or failed partway. An IOException during the copy deletes the partial file, and close
 * errors are ignored.
 */
package com.fenlerix.android.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.fenlerix.android.app.CoyoteApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled static database from the assets to the database folder when it is missing.
 */
public class StaticDbInitializer implements Runnable {

    /**
     * Classic logger tag
     */
    final String logTag       = "DbInitialization";

    /**
     * Current application's context
     */
    final Context context;

    /**
     * Default constructor
     *
     * @param context Current application's context
     */
    public StaticDbInitializer(Context context) {
        this.context = context;
    }

    /**
     * Main runnable method. Copy the static database file from the assets folder to the databases folder if it is not present yet
     */
    @Override
    public void run() {
        File dbDir = CoyoteApplication.getDatabaseDir();
        // The result of mkdirs is not checked; if the folder still cannot be listed, list returns
        // null, which the next check treats as no database.
        if(!dbDir.exists()) {
            dbDir.mkdirs();
        }

        String[] files = dbDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return "Static.db".equals(filename);
            }
        });

        if(files == null || files.length == 0) {
            AssetManager assets = context.getAssets();

            String[] list = null;
            try {
                // The listing is used only as an emptiness test, so any entry under db lets the
                // copy go ahead; if db/Static.db itself is absent, openFd throws an IOException
                // that the catch below handles.
                list = assets.list("db");
            } catch (IOException e) {
                list = null;
            }

            if(list != null && list.length > 0) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    // AssetManager.openFd works only for assets stored uncompressed in the APK;
                    // for a compressed asset it throws, and the copy is abandoned.
                    AssetFileDescriptor afd = assets.openFd("db/Static.db");
                    long length = afd.getLength();
                    input  = afd.createInputStream();
                    File dbFile = new File(dbDir, "Static.db");
                    // Clears any leftover file before the new copy is written.
                    dbFile.delete();
                    output = new FileOutputStream(dbFile);

                    byte[] buffer = new byte[8192];
                    int progress = 0;
                    long read = 0;
                    int length_read;

                    // Reports 0 before any byte is read, so a hook always sees a starting value
                    // along with the total length.
                    onCopyProgress(0, 0, length);
                    while ((length_read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length_read);
                        read += length_read;
                        // Example: with a length of 1,000,000, the first chunk gives read 8192,
                        // which is 0 percent, so no call is made; the second gives 16384, which is
                        // 1 percent, so the hook reports 1; one large chunk can skip values.
                        int new_progress = (int)(((double)read/(double)length)*100);
                        if (progress != new_progress) {
                            progress = new_progress;
                            onCopyProgress(progress, read, length);
                        }
                    }
                } catch(IOException e) {
                    // The copy is abandoned, onFinished() is still called
                    new File(dbDir, "Static.db").delete();
                }finally {
                    if(input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            // Silently ignored
                        }
                    }
                    if(output != null) {
                        try {
                            output.flush();
                            output.close();
                        } catch (IOException e) {
                            // Silently ignored
                        }
                    }
                }
            }
        }

        // Reached on every path, including when Static.db was already present and nothing was
        // copied.
        onFinished();
    }

    public void onFinished() {

    }

    public void onCopyProgress(int progress, long readBytes, long length) {

    }

}
