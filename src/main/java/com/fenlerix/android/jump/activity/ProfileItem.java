/*
 * Holds one profile row's rank, label and count, and orders rows by ascending rank.
 */
package com.fenlerix.android.jump.activity;

final class ProfileItem implements Comparable {
    final ProfileActivity activity;
    int count;
    String label;
    int rank;

    public ProfileItem(ProfileActivity activity, int rank, String label, int count) {
        this.activity = activity;
        this.rank = rank;
        this.label = label;
        this.count = count;
    }

    @Override
    public final int compareTo(Object other) {
        // Example: rank 2 against rank 5 gives -3, so rank 2 sorts first.
        return this.rank - ((ProfileItem)other).rank;
    }
}
