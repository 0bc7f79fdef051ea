package eu.rennorex.sound.playlist;

/**
 * {@code SoundItem} is a playlist of sound file paths.
 */
public final class SoundItem extends Playlist<String>
{

	/**
	 * Set only by setFile and never cleared, not even when more files are added afterwards.
	 */
	private boolean fromFile;

	public SoundItem()
	{
		fromFile = false;
	}

	public final void setFile(String filepath)
	{
		// Clearing first makes the given file the playlist's only item and resets the position to
		// the start.
		clear();
		add(filepath);
		fromFile = true;
	}

	/**
	 * @return True if the sound item has been replaced by a single file
	 * 		   through {@link #setFile(String)}.
	 */
	public final boolean isFromFile()
	{
		return fromFile;
	}

	public final void addFile(String filepath)
	{
		add(filepath);
	}
}
