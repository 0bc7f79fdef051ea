/*
 * Turns live battery and brightness readings into BATTERY log text. On startup it keeps the
 * application context and starts one shared BatteryLogger thread that asks for the summary line
 * every ten seconds. Shutdown stops that thread and clears the static reference. formatBatteryInfo
 * reads the sticky battery broadcast and the brightness settings on every call, so each report
 * shows current values, and the same code builds both the multi-line and the one-line form.
 */
package com.vellavex.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.android.AndroidPlatform;
import com.priretia.javax.microedition.util.Log;

/*
 * This class monitors information related to the device's battery and screen
 * brightness.  If the log level for the BATTERY tag is DEBUG or lower, the full
 * battery status is dumped to the log at startup.  If the log level is INFO or
 * lower, a summary of the battery status is logged periodically.
 */
public class BatteryMonitor implements Component
{
   /**
    * Null until startup sets it, and formatBatteryInfo dereferences it, so reports can only be
    * built after startup.
    */
   private Context context;

   /**
    * Static, so all instances share it; startup creates a thread only while this is null.
    */
   private static BatteryLogger logger;
   @Override
   public final void startup(IocContainer container)
   {
      context = AndroidPlatform.appContext;
      if (Log.BATTERY.debugEnabled())
      {
         Log.BATTERY.debug(formatBatteryInfo(true));
      }
      if (logger == null)
      {
         logger = new BatteryLogger(this);
         logger.start();
      }
   }

   @Override
   public final void shutdown()
   {
      if (logger != null)
      {
         Log.debug(Log.BATTERY, "battery monitoring ended");
         logger.shutdown();
         // Cleared so a later startup starts a new thread instead of keeping the stopped one.
         logger = null;
      }
   }

   /**
    * With debugInfo true each field gets its own tab-indented line; with false the fields form one
    * comma-separated line. Missing battery extras fall back to -1 (false for present), which the
    * switches print as "undefined" or "NONE".
    */
   String formatBatteryInfo(boolean debugInfo)
   {
      StringBuilder sb = new StringBuilder();
      sb.append("Battery:");

      // Both settings default to -1 when unreadable; brightness -1 later prints as 0% and mode -1
      // as (?).
      int brightness = Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
      int brightnessMode = Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Passing a null receiver registers nothing and just returns the last sticky
      // ACTION_BATTERY_CHANGED intent, or null if there is none.
      Intent batteryIntent = this.context.registerReceiver(null, ifilter);
      if (batteryIntent != null)
      {
         int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
         int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
         int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
         boolean present = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
         int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
         int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
         String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
         int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
         int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

         if (debugInfo)
         {
            sb.append("\n\tstatus     : ");
         }
         else
         {
            sb.append(" status = ");
         }
         switch (status)
         {
            case BatteryManager.BATTERY_STATUS_CHARGING:
               sb.append("charging");
               break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
               sb.append("discharging");
               break;
            case BatteryManager.BATTERY_STATUS_FULL:
               sb.append("full");
               break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
               sb.append("not charging");
               break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
               sb.append("unknown");
               break;
            default:
               sb.append("undefined");
               break;
         }

         if (debugInfo)
         {
            sb.append("\n\thealth     : ");
         }
         else
         {
            sb.append(", health = ");
         }
         switch (health)
         {
            case BatteryManager.BATTERY_HEALTH_COLD:
               sb.append("cold");
               break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
               sb.append("dead");
               break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
               sb.append("good");
               break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
               sb.append("overheat");
               break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
               sb.append("unknown");
               break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
               sb.append("unspecified");
               break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
               sb.append("voltage");
               break;
            default:
               sb.append("undefined");
               break;
         }

         if (debugInfo)
         {
            sb.append("\n\tplugged    : ");
         }
         else
         {
            sb.append(", plugged = ");
         }
         // Only AC and USB are named; any other value, including the -1 default, prints NONE.
         switch (plugged)
         {
            case BatteryManager.BATTERY_PLUGGED_AC:
               sb.append("AC");
               break;
            case BatteryManager.BATTERY_PLUGGED_USB:
               sb.append("USB");
               break;
            default:
               sb.append("NONE");
               break;
         }

         // The temperature extra is in tenths of a degree Celsius, so 253 becomes 25.3.
         double temperatureActual = temperature / 10.0;
         // Integer percent that multiplies by 100.5 rather than 100 before truncating. For
         // example, level 45 of scale 100 gives 45 * 1005 / 1000 = 45225 / 1000 = 45, and 100 of
         // 100 gives 100500 / 1000 = 100.
         int levelPercent = level * 1005 / (scale * 10);
         if (debugInfo)
         {
            sb.append("\n\tlevel      : " + level + "/" + scale + " = " + levelPercent + "%");
            sb.append("\n\ttemperature: " + temperatureActual + " \u00b0C");
            // The voltage extra is in millivolts, so 3850 prints as 3.85 V.
            sb.append("\n\tvoltage    : " + voltage / 1000.0 + " V");
            sb.append("\n\ttechnology : " + technology);
            sb.append("\n\tpresent    : " + present);
         }
         else
         {
            sb.append(", level = " + levelPercent + "%" + " temp = " + temperatureActual + " \u00b0C");
         }
      }
      else
      {
         // Brightness is still appended below even when the battery intent is missing.
         sb.append(" battery info unavailable");
      }

      if (debugInfo)
      {
         sb.append("\n\tscreen brightness : ");
      }
      else
      {
         sb.append(", screen brightness = ");
      }
      // Maps the 0 to 255 setting the same way: 255 gives 256275 / 2550 = 100 and 128 gives 128640
      // / 2550 = 50.
      int brightnessPercent = brightness * 1005 / 2550;
      sb.append(brightnessPercent + "%");
      // Any mode other than automatic or manual, including the -1 default, prints (?).
      switch (brightnessMode)
      {
         case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
            sb.append(" (auto)");
            break;
         case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
            sb.append(" (manual)");
            break;
         default:
            sb.append(" (?)");
            break;
      }

      return sb.toString();
   }

}
