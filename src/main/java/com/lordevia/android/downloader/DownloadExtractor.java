/*
 * Unpacks a completed download as a gzip-compressed tar into a sibling "<name>_extract" directory,
 * then moves extracted files into outputDirectory and reports each step to an ExtractionListener.
 * With checksum verification on, only files with a companion "<name>.md5" holding a matching
 * 16-byte digest are moved; the rest are discarded with the temporary directory. The downloaded
 * archive is deleted afterwards, whether or not extraction succeeded. onExtractionComplete follows
 * any per-file callbacks.
 */
package com.lordevia.android.downloader;

import com.lordevia.android.downloader.Downloader.DownloadFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public final class DownloadExtractor extends DownloadCallback {

	private final ExtractionListener listener;
	private final String outputDirectory;
	/**
	 * Both constructors leave this true.
	 */
	private final boolean verifyChecksums;

	public DownloadExtractor(String outputDirectory, ExtractionListener listener) {
		this.outputDirectory = outputDirectory;
		this.listener = listener;
		this.verifyChecksums = true;
	}

	public DownloadExtractor(String outputDirectory, ExtractionListener listener, byte ignored) {
		this(outputDirectory, listener);
	}

	/**
	 * Rejects entries that would land outside baseDir once ".." and links are resolved. For base
	 * /d/x_extract, the entry "../evil" resolves to /d/evil, which neither equals the base nor
	 * starts with "/d/x_extract/", so an IOException ends the whole extraction. Appending the
	 * separator stops a sibling such as /d/x_extract2 from passing the prefix test.
	 */
	private static File resolveEntryPath(File baseDir, String entryName) throws IOException {
		File base = baseDir.getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Archive entry outside extraction directory: " + entryName);
		}
		return target;
	}

	/**
	 * Removes children before the directory itself, because File.delete fails on a non-empty
	 * directory; failed deletions are ignored.
	 */
	private void deleteRecursively(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteRecursively(file);
				} else {
					file.delete();
				}
			}
		}
		f.delete();
	}

	@Override
	public final void onDownloadComplete(DownloadFile completedDownload) {
		// Starts as true so that an IOException before verification reports hasError=true to
		// onExtractionComplete.
		boolean hasError = true;
		List<String> extractedFiles = new ArrayList<String>();
		try {
			File fileToExtract = completedDownload.getSavedFile();
			// The temporary directory sits next to the archive. A leftover from an earlier run is
			// wiped first so its stale files cannot be picked up by verification.
			File extractDir = new File(fileToExtract.getParent() + "/" + fileToExtract.getName() + "_extract/");
			if (extractDir.exists()) {
				deleteRecursively(extractDir);
			}
			extractDir.mkdirs();
			TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new GZIPInputStream(
					new FileInputStream(fileToExtract)));
			TarArchiveEntry entry = tarInputStream.getNextTarEntry();
			while (entry != null) {
				// Every entry goes through the path check before anything is created for it.
				File destPath = resolveEntryPath(extractDir, entry.getName());
				if (entry.isDirectory() == false) {
					// Parent directories are not created here. A file entry that appears before
					// its directory entry makes this throw, which ends extraction through the
					// IOException handler.
					destPath.createNewFile();
					byte[] btoRead = new byte[1024];
					BufferedOutputStream bout = new BufferedOutputStream(
							new FileOutputStream(destPath));
					int len = 0;
					// TarArchiveInputStream.read stops at the end of the current entry, so this
					// loop copies exactly one entry's bytes.
					while ((len = tarInputStream.read(btoRead)) != -1) {
						bout.write(btoRead, 0, len);
					}

					bout.close();
				} else {
					destPath.mkdirs();
				}
				entry = tarInputStream.getNextTarEntry();
			}
			tarInputStream.close();
			// Becomes the final hasError: true if any checksum failed.
			hasError = verifyExtractedFiles(completedDownload.getId(),
					extractDir, completedDownload.getAdditinalValues(),
					extractedFiles);

		} catch (FileNotFoundException e) {
			String.format("FileNotFoundException with %s",
					completedDownload.getSavedFile().getAbsolutePath());
			// The listener gets the exception; hasError stays true for the completion call below.
			if (listener != null) {
				listener.onExtractionError(e,
						completedDownload.getAdditinalValues());
			}
		} catch (IOException e) {
			String.format("IOException with %s",
					completedDownload.getSavedFile().getAbsolutePath());
			if (listener != null) {
				listener.onExtractionError(e,
						completedDownload.getAdditinalValues());
			}
		}

		// Toutes les données dont on a besoin sont copiée on peut supprimer le
		// fichier de téléchargement
		completedDownload.getSavedFile().delete();

		// Reached after both the success and error paths, with whatever paths were collected
		// before any failure.
		if (listener != null) {
			listener.onExtractionComplete(completedDownload.getId(), hasError,
					extractedFiles, completedDownload.getAdditinalValues());
		}
	}

	/**
	 * Moves files from the temporary directory into outputDirectory, records each new absolute
	 * path in extractedPaths, and returns true if any MD5 check failed. Only top-level entries of
	 * extracteddir are listed, so files inside archive subdirectories are dropped when the
	 * temporary directory is deleted.
	 */
	private boolean verifyExtractedFiles(Long downloadId, File extracteddir, HashMap<String, Serializable> additinalValues, List<String> extractedPaths) {
		boolean hasError = false;
		File dir = new File(outputDirectory);
		if (dir.exists() == false) {
			dir.mkdirs();
		}

		if (verifyChecksums) {
			File[] files = extracteddir.listFiles();
			for (File file1 : files) {
				File file = null;
				// Pairing starts from the digest side: each name ending in md5 or MD5 looks for a
				// data file named without its last four characters.
				if (file1.getName().endsWith("md5") || file1.getName().endsWith("MD5")) {
					String filename = file1.getName();
					boolean hasFile = false;
					for (File file2 : files) {
						// Example: "data.bin.md5" has 12 characters, and substring(0, 8) gives
						// "data.bin".
						String name = filename.substring(0, filename.length() - 4);
						if (file2.getName().equals(name)) {
							hasFile = true;
							file = file2;
							break;
						}
					}
					// An md5 file without its companion file is skipped
					if (hasFile) {
						// The .md5 file holds raw digest bytes, not hex text; readMd5File converts
						// them to upper-case hex for comparison.
						String md5 = Md5Utils.readMd5File(file1);
						StringBuilder r0 = new StringBuilder();
						// On a mismatch the data file stays in the temporary directory and is
						// deleted with it at the end.
						if (file == null || md5 == null || Md5Utils.checkMd5(file, md5, r0) == false) {
							hasError = true;
							if (listener != null) {
								listener.onChecksumFailed(downloadId, file, additinalValues);
							}
						} else {
							File newPath = new File(dir, file.getName());
							file.renameTo(newPath);
							extractedPaths.add(newPath.getAbsolutePath());
							if (listener != null) {
								listener.onFileExtracted(downloadId, newPath.getAbsolutePath(), additinalValues);
							}
						}
					}
				}
			}
		} else {
			// Without verification, each top-level entry the filter accepts is moved without any
			// check.
			File[] files = extracteddir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					String filename = pathname.getName();					
                    String ext = filename.length() > 3 ? filename.substring(filename.length() - 1 - 4).toLowerCase() : null;
                    return "md5".equals(ext) == false;
				}
			});

			for (File file : files) {
				File newPath = new File(dir, file.getName());
				file.renameTo(newPath);
				extractedPaths.add(newPath.getAbsolutePath());
				if (listener != null) {
					listener.onFileExtracted(downloadId, newPath.getAbsolutePath(), additinalValues);
				}
			}
		}

		// Deletes the temporary directory along with everything not moved: unmatched files, failed
		// checks and the .md5 files themselves.
		deleteRecursively(extracteddir);
		return hasError;
	}
}
