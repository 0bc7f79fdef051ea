/*
 * Keeps the user's favorite and recent destinations as two in-memory lists. Each list is mirrored
 * to its own Java-serialized file in the saved-destinations directory. A lazily created singleton
 * loads both files once, then makes sure HOME and WORK favorite entries exist. Mutating methods
 * edit the live list in place and rewrite that type's whole file. Changes to favorites also adjust
 * the equal recent entry through updateRecentEntry, so recents carry the favorite's name or lose
 * it. getDestinations hands out copies of the lists.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.L2SearchResult.FavoriteType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DestinationManager {

    public enum DestinationType implements Serializable {
        FAVORITE, RECENT
    }

    /**
     * Set on the first getInstance call and reused for every later call.
     */
    private static DestinationManager sInstance;
    private final List<L2SearchResult> favorites;
    private final List<L2SearchResult> recents;
    private final File directory;
    private static String TAG = "DestinationManager";

    private DestinationManager() {
        // This path is used as a directory, and getFile creates the "favorite" and "recent" files
        // inside it.
        String directoryName = CoyoteApplication.getSavedDestinationsFile().getAbsolutePath();

        directory = new File(directoryName);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        favorites = loadDestinations(DestinationType.FAVORITE);
        recents = loadDestinations(DestinationType.RECENT);
        // Runs after both loads. With an empty or missing favorites file, the list ends as HOME at
        // index 0 and WORK at index 1.
        ensureDefaultFavorites();
    }

    public static DestinationManager getInstance() {
        if (sInstance == null) {
            sInstance = new DestinationManager();
        }
        return sInstance;
    }

    /**
     * Scans favorites for any HOME or WORK entry, set or not, and adds empty named entries for the
     * missing ones. HOME goes to index 0 and WORK to index 1, and the favorites file is written
     * only if something was added. Example: [A(OTHER), W(WORK)] becomes [Home, A, W], and an empty
     * list becomes [Home, Work].
     */
    private void ensureDefaultFavorites() {
        boolean hasHome = false;
        boolean hasWork = false;
        for (L2SearchResult favorite : favorites) {
            switch (favorite.getFavoriteType()) {
                case HOME:
                    hasHome = true;
                    break;
                case WORK:
                    hasWork = true;
                    break;
                default:
                    break;
            }
            if (hasHome && hasWork)
                break;
        }

        if (!hasHome) {
            L2SearchResult home = new L2SearchResult();
            home.setFavoriteType(FavoriteType.HOME);
            home.setFavoriteName(CoyoteApplication.getInstance().getResources().getString(R.string.home));
            favorites.add(0, home);
        }
        if (!hasWork) {
            L2SearchResult work = new L2SearchResult();
            work.setFavoriteType(FavoriteType.WORK);
            work.setFavoriteName(CoyoteApplication.getInstance().getResources().getString(R.string.work));
            favorites.add(1, work);
        }
        if (!hasHome || !hasWork)
            saveDestinations(DestinationType.FAVORITE);
    }

    /**
     * The copy lets callers add or reorder without touching the stored list, though the elements
     * are shared. For RECENT, each entry equal to a favorite is replaced in the copy by that
     * favorite object, so it carries the favorite's name and type.
     */
    public final List<L2SearchResult> getDestinations(DestinationType type) {
        List<L2SearchResult> destinations = getDestinationList(type);
        // return a copy of the list so the receiver is not able to modify it directly
        List<L2SearchResult> result = new ArrayList<L2SearchResult>(destinations);
        if (type == DestinationType.RECENT) {
            markFavorites(result);
        }

        return result;
    }

    /**
     * Actual list object of the backing field, not a copy.
     */
    private List<L2SearchResult> getDestinationList(DestinationType type) {
        // The empty list is only returned for a type the switch does not cover. FAVORITE and
        // RECENT return the live field, which callers here edit directly.
        List<L2SearchResult> destinations = new ArrayList<L2SearchResult>();
        switch (type) {
            case FAVORITE:
                destinations = favorites;
                break;
            case RECENT:
                destinations = recents;
                break;
            default:
                break;
        }
        return destinations;
    }

    /**
     * Replaces in place each result that equals a stored favorite with that favorite object, and
     * returns true if at least one replacement happened. The set keeps the list's size unchanged,
     * so the for-each loop is not disturbed.
     */
    public final boolean markFavorites(List<L2SearchResult> results) {
        boolean result = false;
        for (L2SearchResult l2SearchResult : results) {
            int favoriteIndex = favorites.indexOf(l2SearchResult);
            if (favoriteIndex >= 0) {
                L2SearchResult favorite = favorites.get(favoriteIndex);
                int pos = results.indexOf(l2SearchResult);
                results.set(pos, favorite);
                result = true;
            }
        }
        return result;
    }

    public final boolean hasFavorite(FavoriteType favType) {
        return findFavorite(favType) != null;
    }

    /**
     * Only entries whose isSet() is true qualify. An entry of the right type with isSet false is
     * skipped, and null comes back when nothing qualifies.
     */
    public final L2SearchResult findFavorite(FavoriteType type) {
        List<L2SearchResult> favs = getDestinationList(DestinationType.FAVORITE);
        if (favs != null || favs.size() > 0) {
            for (L2SearchResult l2SearchResult : favs) {
                if (l2SearchResult.isSet() && type == l2SearchResult.getFavoriteType())
                    return l2SearchResult;
            }
        }
        return null;
    }

    /**
     * Puts a destination at the front of recents or the end of favorites, then saves that list and
     * returns whether the write succeeded. An equal entry already in the list is removed first, so
     * adding again moves it instead of duplicating it. A HOME or WORK favorite replaces any
     * earlier favorite of that type, keeping one per type.
     */
    public final boolean addDestination(L2SearchResult destination, DestinationType type) {
        boolean result = false;

        List<L2SearchResult> destinations = getDestinationList(type);
        if (destinations != null) {
            int index = destinations.indexOf(destination);
            if (index >= 0) {
                destinations.remove(destination);
            }
            if (type == DestinationType.FAVORITE) {
                // only 1 favorite of same type is allowed
                if (destination != null && destination.getFavoriteType() != null) {
                    switch (destination.getFavoriteType()) {
                        case HOME:
                        case WORK: {
                            FavoriteType favType = destination.getFavoriteType();
                            // any favorite of that type, whether set or not
                            L2SearchResult favorite = null;
                            for (L2SearchResult existing : favorites) {
                                if (favType == existing.getFavoriteType()) {
                                    favorite = existing;
                                    break;
                                }
                            }
                            if (favorite != null) {
                                // The old favorite's equal recent entry loses its favorite name
                                // and type before removal, so recents do not keep a stale HOME or
                                // WORK label.
                                updateRecentEntry(favorite, true);
                                destinations.remove(favorite);
                            }
                            // If an equal recent entry exists, it gets this destination's name as
                            // its favorite name.
                            updateRecentEntry(destination, false);
                            updateRecentEntry(destination, false);
                            break;
                        }
                        case OTHER:
                            updateRecentEntry(destination, false);
                        default:
                            break;
                    }
                }
                destinations.add(destination);
            } else {
                // Recents are kept newest first, so a new entry goes to index 0.
                destinations.add(0, destination);
            }

            // Recents are capped at 10 entries and favorites are unbounded. Example: 10 recents
            // plus a new one gives size 11 > 10, so the last and oldest entry at index 10 is
            // dropped before saving.
            int res = destinations.size();
            int size = 0;
            switch (type) {
                case FAVORITE:
                    size = Integer.MAX_VALUE;
                    break;
                case RECENT:
                    size = 10;
                    break;
                default:
                    break;
            }

            if (res > size) {
                L2SearchResult removed = destinations.remove(
                        destinations.size() - 1);
                if (removed != null) {
                    result = saveDestinations(type);
                }
            } else {
                result = saveDestinations(type);
            }
        }
        return result;
    }

    /**
     * Swaps oldDestination for newDestination at the same index, keeping the list order, and saves
     * only when oldDestination was found. The local named favorites holds whichever list
     * destinationType selects. Equal old and new copy the new name onto the matching recent entry;
     * otherwise the recent entry matching the old one is stripped of favorite data.
     */
    public final void replaceDestination(
            L2SearchResult oldDestination,
            L2SearchResult newDestination, DestinationType destinationType) {
        List<L2SearchResult> favorites = getDestinationList(
                destinationType);
        if (favorites != null) {
            int index = favorites.indexOf(oldDestination);
            if (index >= 0) {
                if (oldDestination.equals(newDestination)) {
                    updateRecentEntry(newDestination, false);
                } else {
                    updateRecentEntry(oldDestination, true);
                }

                favorites.remove(index);
                favorites.add(index, newDestination);

                saveDestinations(destinationType);
            }
        }
    }

    /**
     * Looks up the recent entry equal to destination and returns true, after writing the recents
     * file, only when one is found. indexOf matched using the same equals call, so the name branch
     * runs whenever deleteEntry is false. When deleteEntry is true, the entry's favorite name is
     * set to null and its type to NONE.
     */
    private boolean updateRecentEntry(L2SearchResult destination,
            boolean deleteEntry) {
        boolean result = false;
        final int index = recents.indexOf(destination);
        if (index >= 0) {
            L2SearchResult recentEntry = recents.get(index);
            if (deleteEntry
                    || !destination.equals(recentEntry)) {
                recentEntry.setFavoriteName(null);
                recentEntry.setFavoriteType(FavoriteType.NONE);
            } else {
                recentEntry.setFavoriteName(destination.getName());
            }
            result = true;
            saveDestinations(DestinationType.RECENT);
        }
        return result;
    }

    /**
     * The equal recent entry is stripped of favorite data before removal, so deleting a favorite
     * also unlabels it in recents. The type's file is written only when remove found an entry, and
     * the result is that write's outcome.
     */
    public final boolean removeDestination(L2SearchResult destination,
            DestinationType type) {
        boolean result = false;
        List<L2SearchResult> destinations = getDestinationList(type);
        if (destinations != null) {
            updateRecentEntry(destination, true);
            if (destinations.remove(destination)) {
                result = saveDestinations(type);
            }
        }
        return result;
    }

    /**
     * Moves the destination to location, or inserts it if it was absent, then saves. location
     * applies to the list after removal and must be within 0..size, or add throws
     * IndexOutOfBoundsException. Example: [A,B,C] moving A to 2 gives [B,C,A].
     */
    public final void insertDestination(L2SearchResult destination, int location, DestinationType type) {
        List<L2SearchResult> destinations = getDestinationList(type);
        if (destinations != null) {
            destinations.remove(destination);
            destinations.add(location, destination);
            saveDestinations(type);
        }
    }

    /**
     * Reads one serialized object from the type's file and keeps it only if it is an ArrayList. A
     * missing file, a read failure or any other object type leaves the result as a new empty list,
     * so this never returns null.
     */
    @SuppressWarnings("unchecked")
    private List<L2SearchResult> loadDestinations(
            DestinationType type) {
        List<L2SearchResult> result = new ArrayList<L2SearchResult>();

        File file = getFile(type);
        if (file != null && file.exists()) {
            try {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
                Object obj = is.readObject();
                if (obj instanceof ArrayList<?>)
                    result = (List<L2SearchResult>) obj;
                is.close();
            } catch (Exception e) {
                new StringBuilder("Exception loading ").append(file);
            }
        }
        return result;
    }

    /**
     * Overwrites the type's file with the whole live list as a single serialized object. Returns
     * false when the file cannot be opened or writing fails, which includes elements that are not
     * Serializable. Synchronized on the manager, so two saves do not write at the same time.
     */
    private synchronized boolean saveDestinations(DestinationType type) {
        boolean result = false;
        File file = getFile(type);
        if (file != null) {
            List<L2SearchResult> destinations = getDestinationList(type);
            try {
                ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
                os.writeObject(destinations);
                os.close();
                result = true;
            } catch (FileNotFoundException e) {
                new StringBuilder("Can not open file for writing ").append(file);
            } catch (IOException e) {
                new StringBuilder("Exception while writing ").append(file);
            }
        }
        return result;
    }

    /**
     * FAVORITE maps to "favorite" and RECENT to "recent" inside the directory. Any other type
     * yields null, which load and save treat as nothing to read or write.
     */
    private File getFile(DestinationType type) {
        File result = null;

        switch (type) {
            case FAVORITE:
                result = new File(directory, "favorite");
                break;
            case RECENT:
                result = new File(directory, "recent");
                break;
            default:
                new StringBuilder("getFile: the destination type \"").append(type).append("\" is not supported");
                break;
        }

        return result;
    }

    /**
     * Empties both lists and writes both files. No HOME or WORK entries come back, because
     * ensureDefaultFavorites runs only in the constructor.
     */
    public final void clearDestinations() {
        favorites.clear();
        recents.clear();
        saveDestinations(DestinationType.FAVORITE);
        saveDestinations(DestinationType.RECENT);
    }
}
