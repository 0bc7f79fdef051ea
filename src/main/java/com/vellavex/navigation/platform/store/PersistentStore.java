package com.vellavex.navigation.platform.store;

import com.vellavex.config.Config;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class that provides functions for generalized reading and writing of data
 * files and directories below the "persistent-store" directory of the
 * application directory.
 */
public class PersistentStore
{
	private final File directory;

	public PersistentStore(PlatformConfig __config)
	{
		final File appDir = __config.getFile(Config.APPLICATION_DIR);
		// All paths are resolved below this directory as persistent-store/subdirectory/filename.
		this.directory = new File(appDir, "persistent-store");
		Log.debug(Log.PERSISTENT_STORE, "directory is '" + directory + "'");
	}

	/**
	 * write the given number of bytes of the contents to the named file in the
	 * named sub-directory of the persistent store root, creating the
	 * sub-directory if needed.
	 *
	 * @param __count number of bytes value for writing
	 */
	public final void write(String __directory, String __filename, byte[] __contents, int __count)
			throws IOException
	{
		// The mkdirs result is ignored; if the directory cannot be made, the stream constructor
		// below throws instead.
		subdirectory(__directory).mkdirs();
		final File file = fileFor(__directory, __filename);
		Log.debug(Log.PERSISTENT_STORE, "write " + __count + "b '" + file + "'");
		FileOutputStream out = new FileOutputStream(file);
		// If this write throws, the close below is skipped and the stream is left open.
		out.write(__contents, 0, __count);
		out.close();
	}

	/**
	 * write all of the contents to the named file in the named sub-directory of
	 * the persistent store root.
	 */
	public final void write(String __directory, String __filename, byte[] __contents)
			throws IOException
	{
		write(__directory, __filename, __contents, __contents.length);
	}

	public final boolean exists(String __directory, String __filename)
	{
		return fileFor(__directory, __filename).exists();
	}

	public final long size(String __directory, String __filename)
	{
		return fileFor(__directory, __filename).length();
	}

	public final void delete(String directory, String filename) throws IOException
	{
		final File file = fileFor(directory, filename);
		if (!file.delete())
		{
			throw new IOException("could not delete '" + file + "'");
		}
		Log.debug(Log.PERSISTENT_STORE, "deleted '" + file + "'");
	}

	/**
	 * delete all files in the directory that start with the given prefix, then
	 * the directory itself if it is empty
	 */
	public final void deleteByPrefix(String __directory, String __prefix) throws IOException
	{
		final File dir = subdirectory(__directory);
		boolean success = true;
		// This is null when the directory does not exist or cannot be listed, and then there is
		// nothing to delete.
		final String[] list = dir.list();
		if (list == null)
		{
			return;
		}
		for (String name : list)
		{
			if (name.startsWith(__prefix))
			{
				final File file = new File(dir, name);
				boolean r = file.delete();
				Log.debug(Log.PERSISTENT_STORE,
						"deleted '" + file + "' for prefix '" + __prefix + "'");
				// Keeps deleting after a failure, so as many matching files as possible are
				// removed before the single exception.
				success = success && r;
			}
		}
		// The result is ignored; the directory stays in place while any file is left in it,
		// including files without the prefix.
		dir.delete();
		if (!success)
		{
			throw new IOException("could not delete all '" + __prefix + "' in '" + dir + "'");
		}
	}

	/**
	 * read and return the entire contents of the given file from the given
	 * directory
	 */
	public final byte[] read(String directory, String filename) throws IOException
	{
		final File file = fileFor(directory, filename);
		// The length is cast to int, so a file of 2 GiB or more gives a wrong or negative size.
		byte[] bytes = new byte[(int) file.length()];
		readFully(file, bytes, 0, bytes.length);
		return bytes;
	}

	/**
	 * read the given file from the given directory into the given output array
	 */
	public final int readInto(String directory, String filename, byte[] bytes) throws IOException
	{
		final File file = fileFor(directory, filename);
		final int length = (int) file.length();
		// Reads at most the array length; for example a 100 byte file read into a 64 byte array
		// fills 64 bytes and returns 64.
		final int count = Math.min(bytes.length + 0, length);
		readFully(file, bytes, 0, count);
		return count;
	}

	public final String[] list(String directory)
	{
		return subdirectory(directory).list();
	}

	/***************************************************************************
	 * INTERNAL
	 **************************************************************************/

	/** read exactly count bytes of the file; the stream is closed on failure */
	private static void readFully(File file, byte[] bytes, int offset, int count)
			throws IOException
	{
		Log.debug(Log.PERSISTENT_STORE, "read '" + file + "'");
		FileInputStream in = new FileInputStream(file);
		for (int total = 0; total < count;)
		{
			try
			{
				int r = in.read(bytes, offset + total, count - total);
				// A short file ends with this exception rather than a partly filled array.
				if (r <= 0)
				{
					throw new IOException("premature EOF reading '" + file + "'");
				}
				total += r;
			}
			catch (Throwable e)
			{
				in.close();
				throw e;
			}
		}
		in.close();
	}

	private File subdirectory(String __subdirectory)
	{
		return new File(directory, __subdirectory);
	}

	private File fileFor(String __subdirectory, String filename)
	{
		return new File(subdirectory(__subdirectory), filename);
	}
}
