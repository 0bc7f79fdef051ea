/*
 * Supplies voices for speech prompts. startup reads a license from the platform configuration, and
 * createVoice returns a VoicewareAudioRenderer when a license is set, or a silent VoiceSource when
 * it is not. startup must run before createVoice, because license stays null until then and only
 * the silent voice is produced. The first license any instance uses is kept in a static field for
 * the rest of the process, and a different license seen later only logs a warning.
 */
package com.vellavex.navigation.tts;

import com.vellavex.config.Config;
import com.vellavex.config.License;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IspeechRenderer extends VoiceRenderer {
    License license;
    
    @Override public final void startup(IocContainer container) {
        PlatformConfig cfg = Platform.getApi(PlatformConfig.class);
        license = cfg.getTypedValue(Config.LICENSE_ISPEECH);
        if( license == null ){
            Log.error(Log.AUDIORENDERER,"configured ispeech without license, no audio");
        }
    }
    
    @Override public final void shutdown() { }

    /**
     * Shared by all instances and assigned only once; licenses are compared with equals, so an
     * equal license from another instance logs nothing.
     */
    private static License activeLicense;
    @Override public final VoiceSource createVoice(){
        VoiceSource v;
        if( license == null ){
            v = fallbackVoice();
        } else {
            try {

                //will support one license string for application lifetime
                if( activeLicense == null ){
                    activeLicense = license;
                } else {
                    if( !activeLicense.equals(license) ){
                        Log.warn(Log.AUDIORENDERER,"re-configured license in ispeech will not override previous license");
                    }
                }
                // The renderer is still created when the licenses differ; an IllegalStateException
                // during construction falls back to the silent voice, while any other exception
                // reaches the caller.
                v = new VoicewareAudioRenderer(this, (byte) 0);
            } catch( IllegalStateException e ){
                Log.error(Log.AUDIORENDERER,"could not load voice", e);
                v = fallbackVoice();
            }
        }
        return v;
    }
    
    /**
     * Both methods return null, which the VoiceSource contract defines as no translation and
     * failed synthesis.
     */
    private VoiceSource fallbackVoice(){
        return new VoiceSource(){
            @Override public String phonetics( String text ){
                return null;
            }
            @Override public byte[] synthesize( String text ){
                Log.debug(Log.AUDIORENDERER,"no audio because of prevous errors");
                return null;
            }
        };
    }
    
    static final Set<Integer> sessionIds = new HashSet<Integer>();
    /**
     * Equals the length of wavHeader, which is eleven groups of four bytes.
     */
    static final int headerSize = 44;
    static int timeoutMs=60000; //1 minute
    //44 byte WAV header: PCM, mono, 16 KHz, 16 bit
    static final byte[] wavHeader = new byte[]{
        0x52,0x49,0x46,0x46, //'RIFF'
        (byte)0x24,(byte)0xCD,(byte)0x08,0x00, //chunk size : filesize minus 8
        0x57,0x41,0x56,0x45, //WAVE
        0x66,0x6d,0x74,0x20,
        0x10,0,0,0, //fmt chunksize
        0x01,0,0x01,0x00,
        (byte)0x80,(byte)0x3e,0,0,  //Hz sample rate
        0,0x7d,0,0, //ByteRate.  means a samplesize of 2 bytes
        0x02,0x00,0x10,0x00,
        'd','a','t','a',
        (byte)0x0,(byte)0xCD,(byte)0x08,0x00 //Subchunk2Length : numsamples * numchannels * bits per sample/8
    };
    
    

    @Override public final AudioFormat audioFormat() {
        return AudioFormat.WAV16000;
    }
}
