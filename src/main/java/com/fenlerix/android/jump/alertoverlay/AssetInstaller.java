/*
 * Copies zipped data archives bundled in the app's assets into per-language folders under a base
 * directory, and unpacks each one when the local copy is missing or older. install() does the work
 * on a new background thread: it lists each language folder under assetDir and picks files named
 * like "name[version].zip". It compares that version with the first line of baseDir/lang/version
 * and checks for a DONE marker file. A chosen archive is copied out, extracted in place and
 * deleted, and then the marker is created. The InstallListener is called from that worker thread.
 */
package com.fenlerix.android.jump.alertoverlay;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenlerix.android.jump.utils.DirectoryUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AssetInstaller {

    final String baseDir;
    final String assetDir;

    /**
     * Compares dot-separated version strings one integer at a time and returns -1, 0 or 1. For
     * example "1.10" against "1.9" gives 1 because 10 > 9, and "1.2" against "1.2.0" gives 0.
     * Reading stops at the first token that is not an integer.
     */
    static int compareVersions(String v1, String v2) {
        Scanner s1 = new Scanner(v1);
        Scanner s2 = new Scanner(v2);

        s1.useDelimiter("\\.");
        s2.useDelimiter("\\.");

        while (s1.hasNextInt() && s2.hasNextInt()) {
            int v1Sub = s1.nextInt();
            int v2Sub = s2.nextInt();

            if (v1Sub < v2Sub) {
                return -1;
            } else if (v1Sub > v2Sub) {
                return 1;
            }
        }

        while(s1.hasNextInt()) {
            if (s1.nextInt() != 0) {
                return 1;
            }
        }

        while(s2.hasNextInt()) {
            if (s2.nextInt() != 0) {
                return -1;
            }
        }

        return 0;
    }

    public AssetInstaller(String baseDir, String assetDir) {
        this.baseDir = baseDir;
        this.assetDir = assetDir;
    }

    /**
     * Extracts every entry of parentDirectory/zipFileName into parentDirectory, keeping each
     * entry's relative path. Returns false if any IOException occurs, and true once all entries
     * have been read.
     */
    static boolean unzip(final String parentDirectory, final String zipFileName) {
        try
        {
            FileInputStream fis = new FileInputStream(parentDirectory + '/' + zipFileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[16 * 1024];

            while ((ze = zis.getNextEntry()) != null)
            {
                String name = ze.getName();

                if (ze.isDirectory())
                {
                    // Directory entries are created with all missing parents; file entries are
                    // written straight to their joined path.
                    File f = new File(parentDirectory + '/' + name);
                    f.mkdirs();
                }
                else
                {
                    FileOutputStream fout = new FileOutputStream(parentDirectory + '/' + name);

                    // Reads until -1, the end of the current entry, so each file receives only its
                    // own bytes.
                    while ((size = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, size);
                    }

                    fout.close();
                    zis.closeEntry();
                }
            }

            zis.close();
        }
        catch(IOException e)
        {
            // The error is printed and swallowed; the caller sees only the false result.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the names directly under the asset path, or an empty array if AssetManager throws,
     * so callers can loop without a null check.
     */
    static String[] listAssets(Context ctx, String path) {
        AssetManager amAssets = ctx.getAssets();
        String list[] = new String[0];

        try {
            list = amAssets.list(path);
        } catch (IOException e) {
        }
        return list;
    }

    /**
     * Same as listAssets, but for the joined path parent/path.
     */
    static String[] listAssetsIn(Context ctx, String path, String parent) {
        AssetManager amAssets = ctx.getAssets();
        String list[] = new String[0];

        try {
            list = amAssets.list(parent + '/' + path);
        } catch (IOException e) {
        }

        return list;
    }

    /**
     * Copies the asset parentDir/path/name to baseDir/name and creates the destination's parent
     * directories first. Returns false on any IOException while opening or copying.
     */
    static boolean copyAsset(Context ctx, String path, String name, String baseDir, String parentDir) {
        AssetManager amAssets = ctx.getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            in = amAssets.open(parentDir + '/' + path + '/' + name);
            File dstFile = new File(baseDir, name);
            DirectoryUtils.createDirectory(dstFile.getParentFile());
            dstFile.getParentFile().mkdirs();
            out = new FileOutputStream(dstFile);
            copyStream(in, out);
        } catch(IOException e) {
            return false;
        }
        finally {
            // Both streams are closed whether or not the copy worked; errors on close are ignored
            // and do not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Copies in 16 KiB chunks until end of stream and leaves both streams open for the caller to
     * close.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;

        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns at once; detection, copying and extraction all run on a new thread, so the listener
     * must not assume it is called on the UI thread.
     */
    public final void install(final Context context, final InstallListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Group 1 captures the text between the last brackets before ".zip", for example
                // "1.2.3" from "maps[1.2.3].zip".
                Pattern versionPattern = Pattern.compile(".*\\[(.*)\\]\\.zip");
                String basePath = null;
                // kept across entries: a version file that cannot be read leaves the previous value
                String availableVersionString = null;



                String[] languages = listAssets(context, assetDir);
                for (String lang : languages) {
                    for (String filename : listAssetsIn(context, lang, assetDir)) {
                        Matcher matcher = versionPattern.matcher(filename);

                        // The local version file is looked up before the filename pattern is
                        // checked, so it is read for every asset file in the language folder.
                        File archiveMetadata = new File(baseDir + '/' + lang + "/version");

                        if (archiveMetadata.exists()) {

                            BufferedReader in = null;
                            try {
                                FileInputStream tmp = new FileInputStream(archiveMetadata);
                                in = new BufferedReader(new InputStreamReader(tmp));

                                // Only the first line is used as the installed version string.
                                availableVersionString = in.readLine();
                            } catch(FileNotFoundException e) {
                            } catch(IOException e) {
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch(IOException e) {
                                    }
                                }
                            }
                        }

                        // Each language is installed into its own folder, baseDir/lang, which is
                        // also where the archive is copied and unpacked.
                        basePath = baseDir + '/' + lang;
                        File f = new File(basePath + "/DONE");
                        // Only match archives.

                        if (matcher.matches() &&
                                // If we don't have a local version
                                (
                                        (!archiveMetadata.exists() || !f.exists()) ||
                                                // or version available is superior to local version
                                                (compareVersions(matcher.group(1), availableVersionString) > 0)
                                ))
                        {
                            // Copy, unzip, delete the archive and then create the DONE marker, in
                            // that order. The marker appears only after a successful extraction,
                            // so a failed or interrupted install still lacks it and is retried on
                            // the next run.
                            if (copyAsset(context, lang, filename, basePath, assetDir)) {
                                if (unzip(basePath, filename)) {
                                    new File(basePath + '/' + filename).delete();
                                    try {
                                        f.createNewFile();
                                    } catch(IOException e) {
                                    }
                                } else {
                                    // Reported per archive; the loop goes on with the remaining
                                    // files.
                                    listener.onInstallFailed();
                                }
                            }
                        }
                    }
                }

                // Called once after every language and file has been processed.
                listener.onInstallSucceeded();
            }
        }).start();
    }
}
