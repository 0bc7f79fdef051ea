/*
 * Passes the FavoriteType carried by each FavoriteIntent to a weakly held FavoriteTypeListener,
 * with createIntentFilter matching the "FavoriteIntent" action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.ui.intent.FavoriteIntent;

import java.lang.ref.WeakReference;

public class FavoriteBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<FavoriteTypeListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("FavoriteIntent");
        return filter;
    }

    /**
     * This is the only constructor, so every instance hands ThreadCallback.MAIN_THREAD to
     * CustomBroadcastReceiver.
     */
    public FavoriteBroadcastReceiver(FavoriteTypeListener listener) {
        super(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The strong local keeps the listener reachable for the rest of this call once the weak
        // reference has been read.
        FavoriteTypeListener final_lis = this.listener.get();
        if(final_lis != null) {
            FavoriteIntent inte = (FavoriteIntent) intent;
            // The extra key is the capitalised "FavoriteType", which senders must match exactly;
            // an absent extra yields null, which still reaches onFavoriteType.
            L2SearchResult.FavoriteType favType= (L2SearchResult.FavoriteType) inte.getSerializableExtra("FavoriteType");
            final_lis.onFavoriteType(favType);
        }
    }

}
