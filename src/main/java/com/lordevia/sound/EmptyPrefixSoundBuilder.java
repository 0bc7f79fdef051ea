package com.lordevia.sound;

import android.content.Context;

/**
 * Variant of {@link com.lordevia.sound.PlaylistSoundBuilder} whose sound paths carry no "sound/" folder prefix.
 *
 */
public final class EmptyPrefixSoundBuilder extends PlaylistSoundBuilder {
    /**
     * Sounds are resolved without any folder prefix.
     */
    public EmptyPrefixSoundBuilder(final Context context, final String suffix) {
        super(context, suffix);
    }

    /**
     * With an empty root, alert paths start directly with the language folder.
     */
    @Override
    protected final String getSoundRoot() {
        return "";
    }

    @Override
    protected final String getPlaylistPrefix() {
        return "";
    }
}
