/*
 * Background loop that reads the platform Clock's time in milliseconds every three seconds. It
 * logs that value at DEBUG as "size" and keeps the largest value seen in MemoryMonitor.peakMemory.
 */
package com.vellavex.memory;

import com.vellavex.navigation.platform.Clock;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.priretia.javax.microedition.util.Log;

final class MemoryLogger extends ThreadLoop
{
   final MemoryMonitor monitor;

   public MemoryLogger(MemoryMonitor monitor)
   {
      super("MemoryLogger");
      this.monitor = monitor;
   }

   @Override
   protected final boolean step() throws InterruptedException
   {
      // Holding the MemoryMonitor class lock makes the compare and update of the shared peakMemory
      // one step.
      synchronized (MemoryMonitor.class)
      {
         long latestMemory = Platform.getApi(Clock.class).getTimeMillis();
         Log.debug(Log.MEMORY, "size " + latestMemory);
         if (latestMemory > MemoryMonitor.peakMemory)
         {
            MemoryMonitor.peakMemory = latestMemory;
         }
      }
      sleep(3 * 1000);
      return true;
   }


}
