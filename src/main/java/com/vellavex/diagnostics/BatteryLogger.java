/*
 * Background loop that logs its BatteryMonitor's one-line battery and brightness summary every ten
 * seconds.
 */
package com.vellavex.diagnostics;

import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.priretia.javax.microedition.util.Log;

final class BatteryLogger extends ThreadLoop
{
   final BatteryMonitor monitor;

   public BatteryLogger(BatteryMonitor monitor)
   {
      super("BatteryLogger");
      this.monitor = monitor;
   }

   @Override
   protected final boolean step() throws InterruptedException
   {
      // Checked on each pass, so the summary is built only while BATTERY logging is at INFO.
      if (Log.BATTERY.infoEnabled())
      {
         Log.BATTERY.info(monitor.formatBatteryInfo(false));
      }
      sleep(10 * 1000);
      return true;
   }


}
