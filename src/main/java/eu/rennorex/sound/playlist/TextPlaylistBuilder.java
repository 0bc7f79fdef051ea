package eu.rennorex.sound.playlist;

/**
 * Helps with building {@link TextItem} playlists
 * using a Builder pattern.
 */
public class TextPlaylistBuilder extends PlaylistBuilder<TextItem>
{
	public TextPlaylistBuilder()
	{
		super(new TextItem());
	}

	/**
	 * Works from a static method because add is protected and this class is in the same package as
	 * Playlist.
	 */
	public static void addText(TextItem tp, String text)
	{
		tp.add(text);
	}
}
