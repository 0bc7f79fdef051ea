package eu.rennorex.sound.playlist;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@code SoundFileBuilder} helps with constructing
 * {@link SoundItem} playlists of asset sound files
 * using a Builder pattern.
 */
public class SoundFileBuilder extends PlaylistBuilder<SoundItem>
{

	private Context appContext;

	public SoundFileBuilder(Context context)
	{
		super(new SoundItem());
		appContext = context.getApplicationContext();
	}

	/**************************************************************************
	 * Methods to work with {@code PlayList}s
	 *************************************************************************/
	/**
	 * Concatenates the remaining assets of the playlist into one temporary
	 * file in the cache directory and replaces the playlist contents with it.
	 *
	 * @param player playlist whose asset files are joined
	 * @param format suffix of the temporary file name
	 */
	public final void buildFile(SoundItem player, String format)
	{
		try
		{
			// The millisecond timestamp makes the file name unique per call. The format string is
			// appended as-is, so it must include its own dot.
			File sound = new File(appContext.getCacheDir() + File.separator + "tmp" , "sound" + (System.currentTimeMillis()) + format);
			sound.getParentFile().mkdirs();

			FileOutputStream fos = new FileOutputStream(sound);
			// Only items after the current position are joined, and the playlist's position moves
			// to its end. An empty remainder produces an empty file.
			while (!player.isLast())
			{
				String file = player.next();
				InputStream in = appContext.getAssets().open(file);
				int c = 0;
				while (c != -1)
				{
					// Write data to a temproray file called temp + format.
					byte[] buffer = new byte[1024];
						// A fresh buffer is allocated on every read. Reads that return 0 bytes are
						// skipped, and only -1 ends the loop.
						c = in.read(buffer);
						if (c > 0)
						{
							fos.write(buffer, 0, c);
						}
				}
				in.close();
			}

			fos.close();
			// Runs only if every asset was copied. On an IOException the playlist is left partly
			// consumed and the streams are not closed.
			player.setFile(sound.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * adds the file prefic name in asset to sound player in playlist.
	 *
	 * @param prefix name of folder
	 * @param soundName name of the file!
	 *
	 */
	public static void addText(SoundItem sf, String prefix, String soundName)
	{
		// Plain concatenation, so the prefix must end with its own separator, for example
		// "sounds/" + "a.mp3".
		prefix += soundName;

		sf.addFile(prefix);
	}
}
