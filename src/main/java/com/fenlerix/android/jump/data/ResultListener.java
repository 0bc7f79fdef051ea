/*
 * Callback that receives one finished search result, such as reverseGeocode's.
 */
package com.fenlerix.android.jump.data;

public interface ResultListener {

    public void onResult(L2SearchResult result);
    
}
