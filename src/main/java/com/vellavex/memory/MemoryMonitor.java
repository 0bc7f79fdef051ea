/*
 * Starts one shared MemoryLogger thread only if MEMORY debug logging is enabled at startup;
 * shutdown logs the highest value recorded and stops the thread.
 */
package com.vellavex.memory;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.priretia.javax.microedition.util.Log;

public class MemoryMonitor implements Component
{
   private static MemoryLogger logger;

   /**
    * Largest sample so far, starting at 0; MemoryLogger writes it under the MemoryMonitor class
    * lock.
    */
   static long peakMemory;

   @Override
   public final void startup(IocContainer container)
   {
      if (logger == null && Log.debugEnabled(Log.MEMORY))
      {
         logger = new MemoryLogger(this);
         logger.start();
      }
   }

   @Override
   public final void shutdown()
   {
      if (logger != null && Log.debugEnabled(Log.MEMORY))
      {
         Log.debug(Log.MEMORY, "memory high " + peakMemory);
         logger.shutdown();
         logger = null;
      }
   }

}
