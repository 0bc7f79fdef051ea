package com.vellavex.navigation.audio;

import com.priretia.javax.microedition.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the combined header first and then each part in turn, leaving out the part headers.
 */
final class CompositeInputStream extends InputStream {

    final CompositeAudioSource audio2;
    private int composite2;
    private InputStream stream2;

    public CompositeInputStream(CompositeAudioSource audio) {
        super();
        this.audio2 = audio;
        // The empty clip serves as a header template, and its length field is set to the combined
        // data size.
        byte buffer[] = audio.format.getEmpty();
        long size = audio.getDataSize();
        audio.format.adaptAudioHeader(buffer, (int) size);
        this.stream2 = new ByteArrayInputStream(buffer);
        // -1 means only the header is being read; the first increment moves this to part 0.
        this.composite2 = -1;
    }

    @Override
    public final int read(byte[] snippetId, int bytesPerStream, int off) throws IOException {
        // Loops so that a part which is already exhausted or empty moves straight on to the next
        // one instead of returning 0.
        for (;;) {
            int bytes = this.stream2.read(snippetId, bytesPerStream, off);
            if (bytes != -1) {
                return bytes;
            }
            this.stream2.close();
            this.composite2++;
            if (this.composite2 == this.audio2.sources.size()) {
                return -1;
            }
            this.stream2 = this.audio2.sources.get(this.composite2).openStream();
            // skip the header of every following part, only the combined header is emitted
            long skip = this.audio2.format.getHeaderSize();
            while (skip > 0) {
                long skipped = this.stream2.skip(skip);
                // Stops at -1, although InputStream.skip signals the end of data with 0 and never
                // -1; a stream that keeps returning 0 makes this loop spin.
                if (skipped == -1) {
                    Log.error(Log.AUDIOPLAYER, "audio data shorter than header size");
                    return -1;
                }
                skip -= skipped;
            }
        }
    }

    @Override
    public final int read() throws IOException {
        // A one-byte read through the bulk path; masking with 255 keeps byte values 128 to 255
        // from looking like the end marker -1.
        byte[] buf = new byte[1];
        int ret = this.read(buf, 0, 1);
        return ret != -1 ? buf[0] & 255 : -1;
    }

}
