/*
 * Extracts a downloaded TAR, gzip TAR or ZIP archive into a scratch folder beside it and moves
 * everything at that folder's top level into destinationPath, replacing whatever the destination
 * held. accept clears the scratch folder and runs the extractor chosen by archiveType, with
 * resolveEntry keeping entries inside it. moveExtractedFiles then wipes the destination, renames
 * each item across and deletes the scratch folder. Errors are kept in lastException rather than
 * reported, and the archive is deleted whatever the outcome.
 */
package com.fenlerix.android.icoyote.downloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the downloaded archive and moves its files to the destination folder
 */
public final class SimpleArchiveExtractorPostDownload extends DownloadFilter {
    private final String destinationPath;
    private final DownloadResultListener listener;
    private ArchiveType archiveType;
    /**
     * Set by accept when extraction fails and reset only in the constructor, so it keeps the most
     * recent error.
     */
    private Exception lastException;

    public enum ArchiveType {
        TAR,
        TAR_GZ,
        ZIP
    }

    public SimpleArchiveExtractorPostDownload(String destinationPath, ArchiveType archiveType, DownloadResultListener listener) {
        this.destinationPath = destinationPath;
        this.listener = listener;
        this.archiveType = archiveType;
        lastException = null;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder; failed deletes
     * are ignored.
     */
    private void deleteDirectory(File path) {
        File[] files = path.listFiles();
        if (files != null) {
            for (File iFileToDelete : files) {
                if (iFileToDelete.isDirectory()) {
                    deleteDirectory(iFileToDelete);
                } else {
                    iFileToDelete.delete();
                }
            }
        }
        path.delete();
    }

    @Override
    public final boolean accept(final Downloader.DownloadFile downloadFile) {
        boolean returnStatus = false;
        // Extraction step
        try {
            File destinationTar = downloadFile.getSavedFile();
            // Example: /data/pkg.zip is extracted into /data/pkg.zip_extract/.
            String destinationExtractPath = destinationTar.getParent() + "/" + destinationTar.getName() + "_extract/";
            // delete the extracted path as we will extract new files.
            File savePathFile = new File(destinationExtractPath);
            if (savePathFile.exists()) {
                deleteDirectory(savePathFile);
            }
            savePathFile.mkdirs();
            switch (archiveType) {
                case TAR_GZ:
                case TAR:
                    extractTar(destinationTar, savePathFile);
                    break;

                case ZIP:
                    extractZip(destinationTar, savePathFile);
                    break;

                default:
                    break;
            }
            returnStatus = moveExtractedFiles(downloadFile.getId(), savePathFile);
        } catch (FileNotFoundException e) {
            // Errors are only recorded: returnStatus stays false, and nothing is rethrown or sent
            // to the listener.
            lastException = e;
        } catch (IOException e) {
            lastException = e;
        }
        downloadFile.getSavedFile().delete();
        return returnStatus;
    }

    /**
     * An entry whose canonical path falls outside baseDir, e.g. "../x", aborts the extraction with
     * an IOException.
     */
    private static File resolveEntry(File baseDir, String entryName) throws IOException {
        File target = new File(baseDir.getAbsolutePath(), entryName);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Archive entry outside extraction folder: " + entryName);
        }
        return target;
    }

    /**
     * A file entry's parent folders are created when no earlier directory entry made them.
     */
    private static void extractZip(File saveFile, File savePathFile) throws IOException {
        FileInputStream fis = new FileInputStream(saveFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry ze = null;
        byte[] buffer = new byte[8192];
        while ((ze = zis.getNextEntry()) != null) {
            String filename = ze.getName();
            File fileOutput = resolveEntry(savePathFile, filename);
            // Need to create directories if not exists, or
            // it will generate an Exception...
            if (ze.isDirectory()) {
                fileOutput.mkdirs();
            } else {
                fileOutput.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(fileOutput);
                int count = 0;
                // read returns -1 at the end of the current entry, so each pass of the outer loop
                // writes one file.
                while ((count = zis.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
            }
            zis.closeEntry();
        }
        zis.close();
    }

    private void extractTar(File saveFile, File savePathFile) throws IOException {
        org.apache.commons.compress.archivers.tar.TarArchiveInputStream tarArchiveInputStream;

        // Only TAR and TAR_GZ reach here, so the else branch handles the gzip case.
        if (archiveType == ArchiveType.TAR) {
            tarArchiveInputStream = new org.apache.commons.compress.archivers.tar.TarArchiveInputStream(new FileInputStream(saveFile));
        } else {
            tarArchiveInputStream = new org.apache.commons.compress.archivers.tar.TarArchiveInputStream(new GZIPInputStream(new FileInputStream(saveFile)));
        }

        org.apache.commons.compress.archivers.tar.TarArchiveEntry tarArchiveEntry;
        while ((tarArchiveEntry = tarArchiveInputStream.getNextTarEntry()) != null) {
            File fileOutput = resolveEntry(savePathFile, tarArchiveEntry.getName());

            if (!tarArchiveEntry.isDirectory()) {
                fileOutput.createNewFile();
                byte[] btoRead = new byte[8192];
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileOutput));
                int len = 0;
                while ((len = tarArchiveInputStream.read(btoRead)) != -1) {
                    bufferedOutputStream.write(btoRead, 0, len);
                }
                bufferedOutputStream.close();
            } else {
                fileOutput.mkdirs();
            }
        }
        tarArchiveInputStream.close();
    }

    /**
     * Unlike the checksum variant, this moves every top-level file and folder without any pairing
     * or verification.
     */
    private boolean moveExtractedFiles(Long id, File saveFile) {
        File[] files = saveFile.listFiles();

        // pre step : delete everything at destination
        File destPathFile = new File(destinationPath);
        // The destination is emptied before moving, so afterwards it holds only this archive's
        // contents.
        if (destPathFile.exists()){
            deleteDirectory(destPathFile);
        }
        destPathFile.mkdirs();
        boolean returnStatus = false;

        //unique step
        for (File extractedFile : files) {
            File newExtractedFileWithLocationFile = new File(destinationPath, extractedFile.getName());
            // Each rename overwrites returnStatus, so the result is that of the last item; an
            // archive with no entries gives false.
            returnStatus = extractedFile.renameTo(newExtractedFileWithLocationFile);
            if (returnStatus){
                if (listener != null) {
                    listener.onFileExtracted(id, newExtractedFileWithLocationFile.getAbsolutePath());
                }
            }
        }
        // delete folder extract
        deleteDirectory(saveFile);
        return returnStatus;
    }

}
