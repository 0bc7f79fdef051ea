package eu.rennorex.sound.playlist;

import java.util.ArrayList;

/**
 * A simple playlist for playing back things.
 *
 * @param <ContentType> Specifies what kind of contents
 * 						are found in a particular list.
 */
public abstract class Playlist<ContentType> implements Cloneable
{
	/**
	 * The index starts at -1, before the first item, so the first call to next returns item 0.
	 */
	private int index;
	private ArrayList<ContentType> items;
	private boolean looping;


	public Playlist()
	{
		items = new ArrayList<ContentType>();
		index = -1;
		looping = false;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return copy();
	}

	/**
	 * Advances to next item
	 *
	 * @return next item, {@code null} if no more
	 */
	public final ContentType next()
	{
		index++;
		// The index keeps growing past the end, so repeated calls keep returning null until reset
		// or clear.
		return (index < items.size() && index >= 0) ? items.get(index) : null;
	}

	/**
	 * Represents the current item.
	 *
	 * @return the current item or {@code null}
	 */
	public final ContentType current()
	{
		return (index < items.size() && index >= 0) ? items.get(index) : null;
	}

	/**
	 * If the current item is the last in the playlist return {@code true}.
	 */
	public final boolean isLast()
	{
		// An empty list counts as last even at -1, since -1 >= -1. At the start of a 3-item list,
		// index -1 is not last; index 2 is last.
		return index >= (items.size() - 1);
	}

	/**
	 * @return {@code true} if the playlist holds at least one item.
	 */
	public final boolean hasItems()
	{
		return !items.isEmpty();
	}

	/**
	 * Adds items to the playlist.
	 *
	 * @param item to add. Items are added to the end of the playlist.
	 */
	protected final void add(ContentType item)
	{
		items.add(item);
	}

	/**
	 * Resets the list and thus starts from the beginning.
	 */
	public final void reset()
	{
		index = -1;
	}

	/**
	 * Clears the playlist and resets it.
	 */
	public final void clear()
	{
		items.clear();
		index = -1;
	}


	public final boolean isLooping()
	{
		return looping;
	}


	public final void enableLooping()
	{
		// Looping is not consulted by next, which stops at the end regardless of this flag.
		looping = true;
	}


	/**
	 * Copies the playlist with its own item list, reset to the beginning.
	 */
	protected final Playlist copy() throws CloneNotSupportedException
	{
		// super.clone is a shallow copy, so the item list is cloned separately. Otherwise the copy
		// and this playlist would share one list.
		Playlist copy = (Playlist) super.clone();
		copy.index = -1;
		// Only the list is copied; the items themselves are shared between the copy and this
		// playlist.
		copy.items = (ArrayList<ContentType>) this.items.clone();
		return copy;
	}
}
