/*
 * Pairs a search string with the substitute that replaceFragments inserts.
 */
package com.vellavex.navigation.tts;

final class Replacement {
    String find, replace;
    
    public Replacement( String f, String r ){
        find = f; replace = r;
    }
}
