package com.vellavex.navigation.tts;

import com.vellavex.config.Config;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;
import com.priretia.util.Charsets;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kr.co.voiceware.BRIDGET;
import kr.co.voiceware.JULIE;

public final class VoicewareAudioRenderer implements VoiceSource
 {
    private final int voiceId;
    private final int textMode;
    final IspeechRenderer engine;
    
    private VoicewareAudioRenderer(IspeechRenderer engine_)
     {
        engine = engine_;
        textMode = 0;
        voiceId = 103;
        final PlatformConfig config = Platform.getApi(PlatformConfig.class);
        final File dataDir = config.getFile(Config.DATA_DIR);
        final File ttsDataDir = config.getFile(Config.TTS_DATA_DIR);
        final File ttsDataPath = ttsDataDir.isAbsolute() ? ttsDataDir : new File(dataDir, ttsDataDir.getPath());
        // each voice's TTS data is loaded only once
        if (!IspeechRenderer.sessionIds.contains(new Integer(voiceId)))
         {
            final int ret;
            final int id = voiceId;
            final String path = ttsDataPath.getPath();
            final byte[] bs = Charsets.encodeString(engine.license.getKey(), Charsets.ISO_8859_1);
            
            switch (id) 
             {
            case 103:
                ret = JULIE.LOADTTS(path, bs);
                break;
            case 500:
                ret = BRIDGET.LOADTTS(path, bs);
                break;
            default:
                ret = -1;
             }
            
            if (ret != kr.co.voiceware.a.a.z) 
             {
                throw new IllegalStateException("loadTTS(" + path + ") with voiceId " + id + " failed with code " + ret);
             }
            else IspeechRenderer.sessionIds.add(new Integer(voiceId));
         }
     }
    
    public VoicewareAudioRenderer(IspeechRenderer engine_, byte unused)
     {
        this(engine_);
     }
    
    private byte[] synthesizeChunk(String text, int i)
     {
        switch (voiceId) 
         {
        case 103:
            return JULIE.TextToBuffer(JULIE.O, text, i, 100, 100, 1000, 687, 0, kr.co.voiceware.a.a.x);
        case 500:
            return BRIDGET.TextToBuffer(BRIDGET.O, text, i, 100, 100, 1000, 687, 0, kr.co.voiceware.a.a.x);
        default:
            return null;
         }
     }
    
    @Override
    public final byte[] synthesize(String text)
     {
        byte[] bs = synthesizeChunk(text, 0);
        if (bs != null)
         {
            ArrayList chunks = new ArrayList();
            int totalTTSLength = 0 + bs.length;
            chunks.add(bs);
            while (bs.length == IspeechRenderer.timeoutMs)
             {
                bs = synthesizeChunk(text, 1);
                if (bs == null)
                 {
                    Log.error(Log.AUDIORENDERER, new StringBuilder().append("makeAudio(").append(text).append(", ").append(1).append(") failed.").toString());
                    return null;
                 }
                totalTTSLength += bs.length;
                chunks.add(bs);
             }
            byte[] result = new byte[totalTTSLength + IspeechRenderer.headerSize];
            System.arraycopy(IspeechRenderer.wavHeader, 0, result, 0, IspeechRenderer.headerSize);
            final int riffTotalLenPos = 4;
            final int dataTotalLenPos = 40;
            final int riffChunkLen = result.length - 8;
            final int dataChunkLen = result.length - IspeechRenderer.headerSize;
            result[riffTotalLenPos] = (byte) (riffChunkLen & 0xff);
            result[riffTotalLenPos + 1] = (byte) (riffChunkLen >> 8 & 0xff);
            result[riffTotalLenPos + 2] = (byte) (riffChunkLen >> 16 & 0xff);
            result[riffTotalLenPos + 3] = (byte) (riffChunkLen >> 24 & 0xff);
            result[dataTotalLenPos] = (byte) (dataChunkLen & 0xff);
            result[dataTotalLenPos + 1] = (byte) (dataChunkLen >> 8 & 0xff);
            result[dataTotalLenPos + 2] = (byte) (dataChunkLen >> 16 & 0xff);
            result[dataTotalLenPos + 3] = (byte) (dataChunkLen >> 24 & 0xff);
            int len = IspeechRenderer.headerSize;
            for (Iterator it = chunks.iterator(); it.hasNext();) 
             {
                final byte[] chunk = (byte[]) it.next();
                System.arraycopy(chunk, 0, result, len, chunk.length);
                len += chunk.length;
             }
            return result;
         }
        else
         {
            Log.error(Log.AUDIORENDERER, new StringBuilder().append("makeAudio(").append(text).append(", ").append(0).append(") failed.").toString());
            return null;
         }
     }
    
    // Maps the ASCII phonetic notation inside the parentheses to IPA characters.
    @Override
    public final String phonetics(String str)
     {
        int idx = str.indexOf('(');
        if (idx != -1) 
         {
            int idx2 = str.indexOf("))", idx);
            int endIdx;
            if (idx2 == -1)
             {
                idx2 = str.indexOf(")", idx);
                if (idx2 == -1) 
                 {
                    endIdx = str.length();
                    idx2 = endIdx;
                 }
                else endIdx = idx2 + 1;
             }
            else endIdx = idx2 + 1;
            String raw = str.substring(0, idx);
            String tail = str.substring(endIdx);
            String src = str.substring(idx + 1, idx2);
            StringBuilder dst = new StringBuilder();
            for (int i = 0, n = src.length(); i < n; ++i) 
             {
                char c = src.charAt(i);
                char d = i + 1 < n ? src.charAt(i + 1) : '\u0000';
                char e = i + 2 < n ? src.charAt(i + 2) : '\u0000';
                switch (d)
                 {
                case 92://'\\'
                 {
                    int skip = 1;
                    switch (c) 
                     {
                    case 33://'!'
                        c = '\u01c3';
                        break;
                    case 45://'-'
                        c = '\u203f';
                        break;
                    case 51://'3'
                        c = '\u025e';
                        break;
                    case 58://':'
                        c = '\u02d1';
                        break;
                    case 60://'<'
                        c = '\u02a2';
                        break;
                    case 61://'='
                        c = '\u01c2';
                        break;
                    case 62://'>'
                        c = '\u02a1';
                        break;
                    case 63://'?'
                        c = '\u0295';
                        break;
                    case 64://'@'
                        c = '\u0258';
                        break;
                    case 66://'B'
                        c = '\u0299';
                        break;
                    case 71://'G'
                        if (e != '_')
                         {
                            c = '\u0262';
                            break;
                         }
                        c = '\u029b';
                        skip = 3;
                        break;
                    case 72://'H'
                        c = '\u029c';
                        break;
                    case 74://'J'
                        if (e != '_')
                         {
                            c = '\u025f';
                            break;
                         }
                        c = '\u0284';
                        skip = 3;
                        break;
                    case 75://'K'
                        c = '\u026e';
                        break;
                    case 76://'L'
                        c = '\u029f';
                        break;
                    case 77://'M'
                        c = '\u0270';
                        break;
                    case 78://'N'
                        c = '\u0274';
                        break;
                    case 79://'O'
                        c = '\u0298';
                        break;
                    case 82://'R'
                        c = '\u0280';
                        break;
                    case 88://'X'
                        c = '\u0127';
                        break;
                    case 104://'h'
                        c = '\u0266';
                        break;
                    case 106://'j'
                        c = '\u029d';
                        break;
                    case 108://'l'
                        c = '\u027a';
                        break;
                    case 112://'p'
                        c = '\u0278';
                        break;
                    case 114://'r'
                        if (e != '`')
                         {
                            c = '\u0279';
                            break;
                         }
                        c = '\u027b';
                        skip = 2;
                        break;
                    case 115://'s'
                        c = '\u0255';
                        break;
                    case 118://'v'
                        c = '\u028b';
                        break;
                    case 120://'x'
                        c = '\u0267';
                        break;
                    case 122://'z'
                        c = '\u0291';
                        break;
                    case 124://'|'
                        if (e != '|')
                         {
                            c = '\u01c0';
                            break;
                         }
                        c = '\u01c1';
                        skip = 3;
                        break;
                    default:
                        c = '*';
                        break;
                     }
                    i += skip;
                    break;
                 }
                case 95://'_'
                    if (e == '<')
                     {
                        switch (c) 
                         {
                        case 98://'b'
                            c = '\u0253';
                            i += 2;
                            break;
                        case 100://'d'
                            c = '\u0257';
                            i += 2;
                            break;
                        case 103://'g'
                            c = '\u0260';
                            i += 2;
                            break;
                        default:
                            c = '*';
                            break;
                         }
                        break;
                     }
                    // not an implosive: handled like any other character
                default:
                    switch (c) 
                     {
                    case 33://'!'
                        c = '\u2193';
                        break;
                    case 34://'"'
                        c = '\u02c8';
                        break;
                    case 37://'%'
                        c = '\u02cc';
                        break;
                    case 38://'&'
                        c = '\u0276';
                        break;
                    case 39://'\''
                        c = '\u02b2';
                        break;
                    case 49://'1'
                        c = '\u0268';
                        break;
                    case 50://'2'
                        c = '\u00f8';
                        break;
                    case 51://'3'
                        c = '\u025c';
                        break;
                    case 52://'4'
                        c = '\u027e';
                        break;
                    case 53://'5'
                        c = '\u026b';
                        break;
                    case 54://'6'
                        c = '\u0250';
                        break;
                    case 55://'7'
                        c = '\u0264';
                        break;
                    case 56://'8'
                        c = '\u0275';
                        break;
                    case 57://'9'
                        c = '\u0153';
                        break;
                    case 58://':'
                        c = '\u02d0';
                        break;
                    case 60://'<'
                        if (e == '>')
                         {
                            switch (d)
                             {
                            case 70://'F'
                                c = '\u2198';
                                break;
                            case 82://'R'
                                c = '\u2197';
                                break;
                            default:
                                break;
                             }
                            i += 2;
                         }
                        break;
                    case 61://'='
                        c = '\u0329';
                        break;
                    case 63://'?'
                        c = '\u0294';
                        break;
                    case 64://'@'
                        c = '\u0259';
                        break;
                    case 65://'A'
                        c = '\u0251';
                        break;
                    case 66://'B'
                        c = '\u03b2';
                        break;
                    case 67://'C'
                        c = '\u00e7';
                        break;
                    case 68://'D'
                        c = '\u00f0';
                        break;
                    case 69://'E'
                        c = '\u025b';
                        break;
                    case 70://'F'
                        c = '\u0271';
                        break;
                    case 71://'G'
                        c = '\u0263';
                        break;
                    case 72://'H'
                        c = '\u0265';
                        break;
                    case 73://'I'
                        c = '\u026a';
                        break;
                    case 74://'J'
                        c = '\u0272';
                        break;
                    case 75://'K'
                        c = '\u026c';
                        break;
                    case 76://'L'
                        c = '\u028e';
                        break;
                    case 77://'M'
                        c = '\u026f';
                        break;
                    case 78://'N'
                        c = '\u014b';
                        break;
                    case 79://'O'
                        c = '\u0254';
                        break;
                    case 80://'P'
                        c = '\u028b';
                        break;
                    case 81://'Q'
                        c = '\u0252';
                        break;
                    case 82://'R'
                        c = '\u0281';
                        break;
                    case 83://'S'
                        c = '\u0283';
                        break;
                    case 84://'T'
                        c = '\u03b8';
                        break;
                    case 85://'U'
                        c = '\u028a';
                        break;
                    case 86://'V'
                        c = '\u028c';
                        break;
                    case 87://'W'
                        c = '\u028d';
                        break;
                    case 88://'X'
                        c = '\u03c7';
                        break;
                    case 89://'Y'
                        c = '\u028f';
                        break;
                    case 90://'Z'
                        c = '\u0292';
                        break;
                    case 94://'^'
                        c = '\u2191';
                        break;
                    case 95://'_'
                        switch (d)
                         {
                        case 34://'"'
                            c = '\u0308';
                            break;
                        case 43://'+'
                            c = '\u031f';
                            break;
                        case 45://'-'
                            c = '\u0320';
                            break;
                        case 48://'0'
                            c = '\u0325';
                            break;
                        case 61://'='
                            c = '\u0329';
                            break;
                        case 62://'>'
                            c = '\u02bc';
                            break;
                        case 63://'?'
                            if (e == '\\')
                             {
                                c = '\u02e4';
                                i++;
                             }
                            break;
                        case 65://'A'
                            c = '\u0318';
                            break;
                        case 66://'B'
                            c = '\u030f';
                            break;
                        case 70://'F'
                            c = '\u0302';
                            break;
                        case 71://'G'
                            c = '\u02e0';
                            break;
                        case 72://'H'
                            c = '\u0301';
                            break;
                        case 76://'L'
                            c = '\u0300';
                            break;
                        case 77://'M'
                            c = '\u0304';
                            break;
                        case 78://'N'
                            c = '\u033c';
                            break;
                        case 79://'O'
                            c = '\u0339';
                            break;
                        case 82://'R'
                            c = '\u030c';
                            break;
                        case 84://'T'
                            c = '\u030b';
                            break;
                        case 88://'X'
                            c = '\u0306';
                            break;
                        case 94://'^'
                            c = '\u032f';
                            break;
                        case 97://'a'
                            c = '\u033a';
                            break;
                        case 99://'c'
                            c = '\u031c';
                            break;
                        case 100://'d'
                            c = '\u032a';
                            break;
                        case 101://'e'
                            c = '\u0334';
                            break;
                        case 104://'h'
                            c = '\u02b0';
                            break;
                        case 106://'j'
                            c = '\u02b2';
                            break;
                        case 107://'k'
                            c = '\u0330';
                            break;
                        case 108://'l'
                            c = '\u02e1';
                            break;
                        case 109://'m'
                            c = '\u033b';
                            break;
                        case 110://'n'
                            c = '\u207f';
                            break;
                        case 111://'o'
                            c = '\u031e';
                            break;
                        case 113://'q'
                            c = '\u0319';
                            break;
                        case 114://'r'
                            c = '\u031d';
                            break;
                        case 116://'t'
                            c = '\u0324';
                            break;
                        case 118://'v'
                            c = '\u032c';
                            break;
                        case 119://'w'
                            c = '\u02b7';
                            break;
                        case 120://'x'
                            c = '\u033d';
                            break;
                        case 125://'}'
                            c = '\u031a';
                            break;
                        case 126://'~'
                            c = '\u0303';
                            break;
                        default:
                            break;
                         }
                        i++;
                        break;
                    case 96://'`'
                        c = '\u02de';
                        break;
                    case 123://'{'
                        c = '\u00e6';
                        break;
                    case 125://'}'
                        c = '\u0289';
                        break;
                    case 126://'~'
                        c = '\u0303';
                        break;
                    default:
                        break;
                     }
                    break;
                case 96://'`'
                    switch (c) 
                     {
                    case 64://'@'
                        c = '\u025a';
                        break;
                    case 100://'d'
                        c = '\u0256';
                        break;
                    case 108://'l'
                        c = '\u026d';
                        break;
                    case 110://'n'
                        c = '\u0273';
                        break;
                    case 114://'r'
                        c = '\u027d';
                        break;
                    case 115://'s'
                        c = '\u0282';
                        break;
                    case 116://'t'
                        c = '\u0288';
                        break;
                    case 122://'z'
                        c = '\u0290';
                        break;
                    default:
                        i--;
                        break;
                     }
                    i++;
                    break;
                 }
                if (c != '\u0000')
                 {
                    dst.append(c);
                 }
             }
            return new StringBuilder().append(raw).append(PhonemeConverter.toVtml(dst.toString())).append(tail).toString();
         }
        return str;
     }
 }
