package com.vellavex.navigation.platform.audio;

import com.priretia.javax.microedition.util.Log;

/**
 * Each constant carries a bitrate in kbit/s; the sample frequency is derived from it assuming 16
 * bits per mono sample.
 */
public enum AudioFormat {
	
    /** Waveform uncompressed audio format. */
    WAV(512),

    WAV16000(256),

    /** Compressed encoding with the layer 3 (mp3) compression codec. */
    MP3(64);
    
    
    /**
     * Template for a 44-byte mono PCM header; getEmpty clones it and overwrites the rate, block
     * size and sample-size fields, adaptAudioHeader fills the lengths.
     */
    private static final byte[] wavHeader = {
    	'R', 'I', 'F', 'F',			36,  0,  0,  0,		// 00-07 'RIFF', chunk length (written later)
    	'W', 'A', 'V', 'E',			'f','m','t',' ',	// 08-15 'WAVE', 'fmt '
    	0x10, 0,  0,  0,			1,  0,  1,  0,		// 16-23 chunk-length(16), format(1), channels(1)
    	-128, 62, 0,  0,			0, 125, 0,  0,		// 24-31 samplerate, bytes per second (written later)
    	2,  0,  16, 0,				'd','a','t','a',	// 32-39 block size, bits per sample, 'data'
    	0,  0,  0,  0,									// 40-43 data length (written later)
    };

    private final int bitrate;
    private final int sampleFrequency;

	AudioFormat(int bitrate) {
		this.bitrate = bitrate;
		// Example: WAV gives 512 * 1000 / 16 = 32000 Hz, WAV16000 gives 256 * 1000 / 16 = 16000
		// Hz.
		this.sampleFrequency = bitrate * 1000 / 16;
	}

	/**
	 * Returns an AudioFormat for the passed string, e.g. "wav"
	 * 
	 * @param format A string representing an AudioFormat
	 * 
	 * @return An AudioFormat corresponding to the passed in string
	 */
	public static AudioFormat fromString(String format) {
		// Only "wav" and "mp3" are recognised, case-sensitively; WAV16000 cannot be obtained here,
		// and null throws.
		AudioFormat fm = null;
		if ("wav".equals(format)) {
			fm = WAV;
		}
		else if ("mp3".equals(format)) {
			fm = MP3;
		}
		else {
			throw new IllegalArgumentException("no audio format called '" + format + "'");
		}
		return fm;
	}

	public final int getBitrate() {
		return bitrate;
	}
	
	public final int getSampleFrequency() {
		return sampleFrequency;
	}
	
	public final String getMimeType() {
		String mime = "";
		switch(this) {
	        case WAV:
	        case WAV16000:
	        	mime = "audio/x-wav";
	        	break;
			case MP3:
				mime = "audio/mpeg3";
				break;
	        default:
	        	throw new IllegalArgumentException("no audio format called '" + this + "'");
		}
		return mime;
	}

	/**
	 * @return size in bytes
	 */
	public final int getHeaderSize() {
		int result;
		switch(this) {
	        case WAV:
	        case WAV16000:
	        	// Eleven 4-byte words, matching the length of the header template.
	        	result = 11 * 4;
	        	break;
			case MP3:
				result = 0;
				break;
			default:
				Log.error(Log.AUDIOPLAYER, "unknown audio format '" + this + "'");
				throw new RuntimeException("unknown audio format '" + this + "'");
		}
		return result;
	}

	public final byte[] getEmpty() {
		byte[] empty;
		switch (this) {
	        case WAV:
	        case WAV16000:
	    		// Always 16 because sampleFrequency is bitrate * 1000 / 16; for WAV,
	    		// bytesPerSecond is 64000 and bytesPerSlice is 2.
	    		int sampleBits = (bitrate * 1000) / sampleFrequency;
	    		int bytesPerSecond = (bitrate * 1000) / 8;
	    		int bytesPerSlice = sampleBits / 8;
	    		
	    		// Cloned so the shared template is never modified.
	    		empty  =  wavHeader.clone();
	    		// WAV header fields are little-endian, so the lowest byte is written first.
	    		empty[24] = (byte)(sampleFrequency & 0xff);
	    		empty[25] = (byte)((sampleFrequency >> 8) & 0xff);
	    		empty[26] = (byte)((sampleFrequency >> 16) & 0xff);
	    		empty[27] = (byte)((sampleFrequency >> 24) & 0xff);

	    		empty[28] = (byte)(bytesPerSecond & 0xff);
	    		empty[29] = (byte)((bytesPerSecond >> 8) & 0xff);
	    		empty[30] = (byte)((bytesPerSecond >> 16) & 0xff);
	    		empty[31] = (byte)((bytesPerSecond >> 24) & 0xff);
	    		
	    		empty[32] = (byte)(bytesPerSlice & 0xff);
	    		empty[33] = (byte)((bytesPerSlice >> 8) & 0xff);
	    		
	    		empty[34] = (byte)(sampleBits & 0xff);
	    		empty[35] = (byte)((sampleBits >> 8) & 0xff);

			break;
	        case MP3:
	        	empty = new byte[0];
	        	break;
	        default:
	        	Log.error(Log.AUDIOPLAYER, "unknown audio format '" + this + "'");
	        	throw new RuntimeException("unknown audio format '" + this + "'");
		}
		return empty;
	}

	/**
	 * Returns the duration of a given size in bytes
	 * 
	 * @param size the size in bytes
	 * 
	 * @return The duration for the given number of bytes
	 */
	public final long getDuration(long size) {
		// Bytes after the header times 8, divided by kbit/s, gives milliseconds; 64000 data bytes
		// of WAV give 1000.
		return ((size - getHeaderSize()) * 8) / bitrate;
	}

	/**
	 * The array must be at least 44 bytes for WAV formats; appendedBytes is the total file size
	 * including the header, and MP3 is left untouched.
	 */
	public final void adaptAudioHeader(byte[] array,  int appendedBytes) {
		Log.debug(Log.AUDIOPLAYER, "adaptAudioHeader " + this);
		// The RIFF length excludes the 8-byte 'RIFF' tag and length field.
		int size = appendedBytes - 8;
		switch (this) {
		case WAV16000:
		case WAV:
       		//offset 4, 4 bytes: RIFF chunk length
       		array[4] = (byte)(size & 0xff);
       		array[5] = (byte)((size >> 8) & 0xff);
       		array[6] = (byte)((size >> 16) & 0xff);
       		array[7] = (byte)((size >> 24) & 0xff);
    		
       		//offset 40, 4 bytes: data length
       		int sizeData = size - 36;
       		array[40] = (byte)(sizeData & 0xff);
       		array[41] = (byte)((sizeData >> 8) & 0xff);
       		array[42] = (byte)((sizeData >> 16) & 0xff);
       		array[43] = (byte)((sizeData >> 24) & 0xff);
       		
    		break;
		default:
    		break;
        }
	}
}
