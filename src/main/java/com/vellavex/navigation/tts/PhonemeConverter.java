/*
 * Rewrites a pronunciation string in three passes and wraps the result in a vtml_phoneme tag whose
 * ph attribute lists each character as a decimal code. toVtml first applies the two
 * multi-character Replacement rules through replaceFragments. It then makes a single left-to-right
 * pass of phonemeMap substitutions, and finally encodes the text with toCodeList.
 */
package com.vellavex.navigation.tts;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts an IPA style pronunciation string into a VTML phoneme tag.
 */
public final class PhonemeConverter {
    
    private static final Replacement rhoticRule = new Replacement("\u0259r","\u025d");
    /**
     * Has to run before the phonemeMap pass, because that pass rewrites each of its three
     * characters on its own and the fragment would no longer match.
     */
    private static final Replacement stressRule = new Replacement("\u2193\u00F8\u00F8","\u02CC");
    
    /**
     * Single character substitutions applied to the pronunciation string.
     */
    private static final Map<Character,String> phonemeMap;
    static {
        phonemeMap = new HashMap<Character,String>();
        phonemeMap.put('\u2191',"\u02C8"); //upward arrow
        phonemeMap.put('\u2193',"\u02CC"); //down arrow
        phonemeMap.put('|',"");
        phonemeMap.put('\u0303',"");
        phonemeMap.put('\u0329',"");
        phonemeMap.put('*',".");
        phonemeMap.put('i',"i\u02D0");
        phonemeMap.put('r',"\u0279"); //r
        phonemeMap.put('y',"u\u02D0");
        
        phonemeMap.put('\u0281',"\u0279"); //r
        
        phonemeMap.put('\u0272',"nj");
        
        phonemeMap.put('\u0263',"x");
        phonemeMap.put('\u03C7',"x");
        phonemeMap.put('\u0265',"\u028Di\u02D0"); //upside down h
        phonemeMap.put('\u03B2',"v");
        phonemeMap.put('\u00F8',"ju\u02D0"); //o with stroke
        phonemeMap.put('\u0153',"ju\u02D0"); //o-e ligature
        phonemeMap.put('o',"\u0259\u028A");
        phonemeMap.put('z',"sz");
    }
    
    
    /**
     * Replaces every non-overlapping occurrence of rule.find, scanning left to right from just
     * past each match. For example, rhoticRule turns U+0259 U+0072 U+0074 into U+025D U+0074: the
     * match at 0 is replaced, start moves to 2, no further match is found, and the tail is
     * appended. When there is no match, s itself is returned.
     */
    private static String replaceFragments( Replacement rule, String s ){
        String ret = s;
        int find = s.indexOf(rule.find);
        if( find != -1 ){
            int start = 0;
            StringBuilder sb = new StringBuilder( s );
            StringBuilder sb2 = new StringBuilder();
            sb2.setLength(0);
            while( find != -1 ){
                sb2.append(sb.substring(start,find));
                sb2.append(rule.replace);
                start = find + rule.find.length();
                find = sb.indexOf(rule.find, start);
            }
            if( start != 0 ){
                sb2.append(sb.substring(start));
                ret = sb2.toString();
            }
        }
        return ret;
    }
    
    private static String vtmlPrefix = "<vtml_phoneme alphabet=\"ipa\" ph=\"";
    private static String vtmlMiddle = "\">uh oh ";
    private static String vtmlSuffix = "</vtml_phoneme>";
    
    private static String toCodeList( String s ){
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < s.length(); ++i ){
            char c = s.charAt(i);
            // Each char becomes its decimal code padded to three digits, followed by a semicolon:
            // 'a' gives "097;" and U+02C8 (712) gives "712;". Codes of 1000 or more take four or
            // five digits.
            sb.append(String.format("%03d",Integer.valueOf(c)));
            sb.append(";");
        }
        return sb.toString();
    }
    
    public static String toVtml( String pronStr ){
        //multi-character rules first, then single character substitutions
        String s = replaceFragments(stressRule,pronStr);
        s = replaceFragments(rhoticRule,s);
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // Replacement text is appended without being rescanned, so the 'i' produced for 'y' is not
        // expanded again; "ri" becomes U+0279, then i, then U+02D0.
        for( int i = 0; i < s.length(); ++i ){
            char c = s.charAt(i);
            String replacement = phonemeMap.get(c);
            if( replacement != null ){
                sb.append(s.substring(start,i));
                sb.append(replacement);
                start = i+1;
            }
        }
        // start stays 0 only when no character was replaced, and then s is kept unchanged.
        if( start != 0 ){
            sb.append(s.substring(start));
            s = sb.toString();
        }
        // The codes fill the ph attribute; vtmlMiddle closes the attribute and adds fixed text
        // before the closing tag.
        return vtmlPrefix + toCodeList(s) + vtmlMiddle + vtmlSuffix;
    }
    
    
    private static final char[] phonemeChars = new char[]{
        'p','b',
        't','d',
        '\u02a7','\u02a4',
        'k','g',
        'f','v',
        '\u03b8','\u00f0',
        's','z',
        '\u0283','\u0292',
        'h',
        'm','n',
        '\u014b','l',
        '\u0279','w',
        'j',
        '\u028d','\u0078',
        '\u0251',
        '\u026a',
        '\u025b','e',
        '\u025c',
        '\u025d',
        '\u00e6',
        'a',
        '\u028c','\u0252',
        '\u0254',
        '\u028a','u',
        '\u0259',
        '\u025a',
        '\u02c8',
        '\u02cc',
        '\u02d0',
        '.',
        '#',
        ' '
    };
    
    private static final String[] phonemeStrings = new String[]{
        "\u0251\u02d0",
        "i\u02d0",
        "\u025c\u02d0",
        "\u0259\u02d0",
        "\u0254\u02d0",
        "u\u02d0",
        "ei",
        "a\u026a",
        "\u028c\u026a",
        "\u0254\u026a",
        "\u0254i",
        "\u0259\u028a",
        "o\u028a", "a\u028a", "\u026a\u0259",
        "i\u0259", "\u025b\u0259",
        "\u025b\u02d0", "\u028a\u0259",
        "u\u0259"
    };
    
    @SuppressWarnings("unused")
    private static final boolean[] buildKnownPhonemes() {
        // Indexed by char value. phonemeChars must stay declared above knownPhonemes, because
        // static fields initialize in textual order and the array would still be null here
        // otherwise.
        boolean[] knownPhonemes = new boolean[Character.MAX_VALUE];
        for( int i = 0; i < phonemeChars.length; ++i ){
            knownPhonemes[phonemeChars[i]] = true;
        }
        return knownPhonemes;
    }
    
    @SuppressWarnings("unused")
    private static final boolean[] knownPhonemes = buildKnownPhonemes();
}
