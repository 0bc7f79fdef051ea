package com.vellavex.diagnostics;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.android.AndroidPlatform;

/*
 * This class monitors information about network connectivity.  A listener is
 * registered with android and any change in network status is logged.
 */
public class ConnectivityMonitor implements Component
{
   private Context context;
   private ConnectivityReceiver receiver;

   /**
    * Registers for connectivity broadcasts. Every change is logged by ConnectivityReceiver.
    */
   @Override
   public final void startup(IocContainer container)
   {
      this.context = AndroidPlatform.appContext;
      this.receiver = new ConnectivityReceiver(this);
      // The receiver is kept in a field because the same instance must be passed to
      // unregisterReceiver.
      this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
   }

   @Override
   public final void shutdown()
   {
      // This depends on startup having run first, since context and receiver are only set there.
      this.context.unregisterReceiver(this.receiver);
   }

}
