package eu.rennorex.sound.playlist;

/**
 * Simple playlist for content in textual format.
 */
public final class TextItem extends Playlist<String>
{
	/**
	 * Adds nothing to Playlist; text is added through TextPlaylistBuilder.addText.
	 */
	public TextItem()
	{
	}
}
