/*
 * Shared base for single-clip sources. It holds the factory, the clip name and the format, derives
 * duration from the subclass's byte size, and bases equality on class, format and name.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.platform.audio.AudioFormat;

public abstract class BaseAudioSource implements AudioSource {

    final AudioSourceFactory factory;
    protected String name;
    protected AudioFormat format;

    public BaseAudioSource(AudioSourceFactory factory, final String archive, AudioFormat format) {
        this.factory = factory;
        this.name = archive;
        this.format = format;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public final long getDuration() {
        // The format turns the byte count into a duration, so this costs as much as getDataSize,
        // which is a file length or a storage query in some subclasses.
        long bytes = this.getDataSize();
        return this.format.getDuration(bytes);
    }

    @Override
    public final AudioFormat getFormat() {
        return this.format;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.format == null ? 0 : this.format.hashCode());
        return 31 * result + (this.name == null ? 0 : this.name.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        BaseAudioSource other = (BaseAudioSource) obj;
        // Formats are compared by reference and names by equals, with two null names counting as
        // equal.
        if (this.format != other.format) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

}
