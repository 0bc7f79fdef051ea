package com.fenlerix.android.jump.utils;

import android.content.Context;

import com.fenlerix.android.app.jump.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utilitaire permettant d'établir quelques traductions des libellés de guidance.
 */
public final class GuidanceTextLocalizer {

    /**
     * Iteration order matters: the first matching prefix wins, so "nw on" must precede "n on" and
     * "w on".
     */
    public static final LinkedHashMap<String, Integer> guidanceKeywords = new LinkedHashMap<String,Integer>();

    static {
        guidanceKeywords.put("stay on", R.string.coyote_guidance_stay_on);
        guidanceKeywords.put("exit", R.string.coyote_guidance_exit);
        guidanceKeywords.put("nw on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("sw on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("ne on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("se on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("n on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("s on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("e on", R.string.coyote_guidance_nw);
        guidanceKeywords.put("w on", R.string.coyote_guidance_nw);
    }

    /**
     * Remplace le premier mot-clé connu en début de libellé de guidance par son texte traduit,
     * puis retourne le libellé sans espaces en début et fin.
     */
    public static String localizeGuidance(String url,Context context) {
        for(Map.Entry<String,Integer> entry:guidanceKeywords.entrySet()){
            // Matching trims and lowercases, but the replacement runs on the untrimmed text and
            // can hit the keyword anywhere, case-insensitively, not only at the start.
            if(url.toLowerCase().trim().startsWith(entry.getKey())){
                url = url.replaceFirst("(?i)"+ entry.getKey(),context.getResources().getString(entry.getValue()));
                break;
            }

        }
        return url.trim();
    }
}
