/*
 * Logs a snapshot of network state to the CONNECTIVITY log each time a connectivity broadcast
 * arrives. The snapshot lists the network named in the broadcast, the active network and every
 * known network.
 */
package com.vellavex.diagnostics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priretia.javax.microedition.util.Log;

final class ConnectivityReceiver extends BroadcastReceiver
{
   final ConnectivityMonitor monitor;

   ConnectivityReceiver(ConnectivityMonitor monitor)
   {
      this.monitor = monitor;
   }

   @Override
   public final void onReceive(Context context, Intent intent)
   {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
      NetworkInfo[] allNetworks = connMgr.getAllNetworkInfo();

      StringBuilder sb = new StringBuilder("Network Info");
      // [C] is the network the broadcast reports and [*] the active one, printed as null when
      // there is none. [0], [1] and so on are the entries from getAllNetworkInfo.
      sb.append("\n  [C]: " + intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO));
      sb.append("\n  [*]: " + activeNetwork);
      for (int i = 0; i < allNetworks.length; i++)
      {
         sb.append("\n  [" + i + "]: " + allNetworks[i]);
      }

      Log.CONNECTIVITY.info(sb.toString());
   }


}
