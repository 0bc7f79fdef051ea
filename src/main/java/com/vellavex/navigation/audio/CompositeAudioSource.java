/*
 * Joins several sources of one format into a single clip. CompositeInputStream streams the parts,
 * and the size is counted as if all parts shared one header.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.platform.audio.AudioFormat;

import java.io.InputStream;
import java.util.List;

final class CompositeAudioSource implements AudioSource {

    List<AudioSource> sources;
    AudioFormat format;

    public CompositeAudioSource(List<AudioSource> audios, AudioFormat format) {
        this.sources = audios;
        this.format = format;
    }

    @Override
    public final String toString() {
        return this.sources + "";
    }

    @Override
    public final AudioFormat getFormat() {
        return this.format;
    }

    @Override
    public final InputStream openStream() {
        return new CompositeInputStream(this);
    }

    @Override
    public final long getDuration() {
        long bytes = this.getDataSize();
        return this.format.getDuration(bytes);
    }

    @Override
    public final long getDataSize() {
        // Only one header is counted for the joined clip: total = header + the sum of (part size -
        // header). For example, a header of 44 with parts of 1044 and 2044 bytes gives 44 + 1000 +
        // 2000 = 3044.
        int total = this.format.getHeaderSize();
        for (int i = 0; i < this.sources.size(); ++i) {
            total += this.sources.get(i).getDataSize() - this.format.getHeaderSize();
        }
        return total;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + (this.format == null ? 0 : this.format.hashCode());
        return 31 * result + (this.sources == null ? 0 : this.sources.hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        CompositeAudioSource other = (CompositeAudioSource) obj;
        // Formats are compared by reference and the part lists with equals, so two composites are
        // equal only when they hold equal parts in the same order.
        if (this.format != other.format) {
            return false;
        }
        if (this.sources == null) {
            if (other.sources != null) {
                return false;
            }
        } else if (!this.sources.equals(other.sources)) {
            return false;
        }
        return true;
    }

}
