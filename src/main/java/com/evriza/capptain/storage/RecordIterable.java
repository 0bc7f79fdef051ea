/*
 * Iterates a CapptainStorage's records, either as database rows through one cursor shared by every
 * iterator it hands out, or as the in-memory map's values. Any SQLException during a scan switches
 * the store to memory.
 */
package com.evriza.capptain.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.io.Closeable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** For in-memory stores, it just iterates the cached values. */
public final class RecordIterable implements Closeable, Iterable<ContentValues> {

	final CapptainStorage store;
	Cursor cursor;

	public RecordIterable(CapptainStorage store) {
		this.store = store;
	}

	@Override
	public final void close() {
		if (cursor != null)
			try {
				cursor.close();
			} catch (SQLException e) {
				store.switchToMemory("scan");
			}
	}

	@Override
	public final Iterator<ContentValues> iterator() {
		if (store.cache == null) {
			try {
				// Later calls requery the same cursor, so iterators from one instance share its
				// position.
				if (cursor == null)
					cursor = store.queryAll();
				else
					cursor.requery();

				return new Iterator<ContentValues>() {
					// Null means the cursor is not yet advanced for the next record. hasNext moves
					// it once and caches the answer, so calling hasNext repeatedly skips no rows.
					Boolean hasMore;

					@Override
					public final ContentValues next() {
						if (!hasNext())
							throw new NoSuchElementException();
						hasMore = null;
						return store.readRow(cursor);
					}

					@Override
					public final boolean hasNext() {
						if (hasMore == null)
							try {
								hasMore = cursor.moveToNext();
							} catch (SQLException e) {
								hasMore = false;
								cursor = null;
								store.switchToMemory("scan");
							}
						return hasMore;
					}

					@Override
					public final void remove() {
						throw new UnsupportedOperationException();
					}

				};
			} catch (SQLException e) {
				store.switchToMemory("scan");
			}
		}
		// Reached in memory mode, or after the query failed, when the map is new and empty.
		return store.cache.values().iterator();
	}

}
