/*
 * Extracts a downloaded TAR, gzip TAR or ZIP archive into a scratch folder beside it, then
 * installs each data file whose paired checksum file verifies. accept drives the work: it clears
 * the scratch folder and runs the extractor chosen by archiveType, with resolveEntry keeping every
 * entry inside that folder. verifyAndMoveFiles then pairs each "X.md5" with "X" and moves verified
 * files into destinationPath, reporting mismatches through onDownloaded, and finally deletes the
 * scratch folder. The archive is deleted and onExtracted is reported whether or not extraction
 * succeeded, and I/O errors go to listener.onError.
 */
package com.fenlerix.android.icoyote.downloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the downloaded archive and installs in the destination folder each file whose MD5 checksum matches
 */
public final class MD5ArchiveExtractorPostDownload extends DownloadFilter {
    private final String destinationPath;
    private final DownloadListener listener;
    /**
     * Selects the extraction routine in accept and, for tar archives, whether the stream is
     * gunzipped first.
     */
    private ArchiveType archiveType;

    public enum ArchiveType {
        TAR,
        TAR_GZ,
        ZIP
    }

    public MD5ArchiveExtractorPostDownload(String destinationPath, ArchiveType archiveType, DownloadListener listener) {
        this.destinationPath = destinationPath;
        this.listener = listener;
        this.archiveType = archiveType;
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still has children; when
     * listFiles returns null, as for a plain file, only path itself is deleted, and failed deletes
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
            // The scratch folder sits beside the archive, e.g. /data/pkg.tar gives
            // /data/pkg.tar_extract/.
            String destinationExtractPath = destinationTar.getParent() + "/" + destinationTar.getName() + "_extract/";
            // delete the extracted path as we will extract new files.
            File savePathFile = new File(destinationExtractPath);
            // Clearing leftovers first keeps files from an earlier run from being paired and
            // installed with this archive's files.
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
            returnStatus = verifyAndMoveFiles(downloadFile.getId(), savePathFile, downloadFile.getAdditionalValues());
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onError(e);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
        // delete the downloaded archive
        downloadFile.getSavedFile().delete();
        if (listener != null) {
            // Reported once per call, with false after any error.
            listener.onExtracted(downloadFile.getId(), returnStatus, downloadFile.getAdditionalValues());
        }
        return returnStatus;
    }


    /**
     * Canonical paths resolve ".." and symbolic links, so an entry such as "a/../../x" that lands
     * outside baseDir is refused with an IOException, which ends the whole extraction; an entry
     * resolving to baseDir itself is allowed.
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
     * Each entry is written at the path resolveEntry allows. A file entry's parent folders are
     * created when no earlier directory entry made them.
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
                // zis.read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry's bytes.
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

        // Only TAR and TAR_GZ reach this method, so the else branch is the gzip case.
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
                // As with ZIP, the tar stream's read stops at the end of the current entry, so
                // each file receives only its own bytes.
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
     * Only the top level of the extract folder is scanned. A file ending in md5 or MD5 is paired
     * with the file whose name is its own minus the last four characters, e.g. "map.bin.md5" pairs
     * with "map.bin".
     */
    private boolean verifyAndMoveFiles(Long id, File saveFile, HashMap<String, String> additionalValues) {
        File[] files = saveFile.listFiles();
        // Stays false when no pair verifies; otherwise it holds the rename result of the last pair
        // that verified.
        boolean returnStatus = false;
        for (File iTestFile : files) {
            File dataFile = null;
            File md5File = null;
            if (iTestFile.getName().endsWith("md5") || iTestFile.getName().endsWith("MD5")) {
                md5File = iTestFile;
                // seek the "data" file associated
                String md5FileName = iTestFile.getName();
                for (File iTestDataFile : files) {
                    String iTestFileNoExt = md5FileName.substring(0, md5FileName.length() - 4);
                    if (iTestDataFile.getName().equals(iTestFileNoExt)) {
                        dataFile = iTestDataFile;
                        break;
                    }
                }
            }
            // Checksum files with no matching data file, and data files themselves, skip this
            // block and are removed with the folder below.
            if (md5File != null && dataFile != null) {
                String md5Content = FileChecksum.readStoredMd5(md5File);
                StringBuilder stringBuilder = new StringBuilder();
                if (dataFile != null && md5Content != null && FileChecksum.verifyMd5(dataFile, md5Content, stringBuilder)) {
                    File archiveDestPath = new File(destinationPath);
                    // Create destination folder
                    if (!archiveDestPath.exists()) {
                        archiveDestPath.mkdirs();
                    }
                    File newFileLocal = new File(destinationPath, dataFile.getName());
                    // renameTo moves without copying and returns false rather than throwing when
                    // the move fails.
                    returnStatus = dataFile.renameTo(newFileLocal);
                    if (returnStatus){
                        if (listener != null) {
                            listener.onFileExtracted(id, newFileLocal.getAbsolutePath());
                        }
                    }
                } else{
                    if (listener != null) {
                        // A failed or unreadable checksum hands the unmoved data file back through
                        // onDownloaded with the download's extra values; that file is then deleted
                        // along with the extract folder.
                        listener.onDownloaded(id, dataFile, additionalValues);
                    }
                }
            }
        }
        // delete folder extract
        deleteDirectory(saveFile);
        return returnStatus;
    }

}
