/*
 * Flat array of alternating header names and values: each add writes a pair at count and moves
 * count on by two.
 */
package com.vellavex.navigation.guidance2;

final class HeaderList {
    final GuidanceHttpRequester owner;
    String[] headers;
    int count;

    HeaderList(GuidanceHttpRequester owner) {
        this.owner = owner;
        // Room for 32 pairs; a 33rd add throws ArrayIndexOutOfBoundsException.
        headers = new String[32 * 2];
        count = 0;
    }

    final void add(String key, String value) {
        headers[count] = key;
        headers[count + 1] = value;
        count += 2;
    }
}
