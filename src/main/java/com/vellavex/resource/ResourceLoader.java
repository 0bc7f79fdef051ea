/*
 * Opens classpath resources and, for two known resource kinds, falls back to files under the
 * working directory. It also runs a task on the calling thread and allocates native-order direct
 * buffers.
 */
package com.vellavex.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ResourceLoader
{
   public static InputStream loadResource(String resource)
   {
      InputStream in = ResourceLoader.class.getResourceAsStream(resource);
      if (in == null)
      {
         String altResource;
         if ("/constants.properties".equals(resource))
         {
            altResource = "/audio/audio-properties/build/jdk/constants.properties";
         }
         else if (resource.startsWith("/audio/"))
         {
            // substring(7) drops the "/audio/" prefix, so "/audio/beep.wav" maps to
            // "/audio/generated-audio/en-US/wav/beep.wav".
            altResource = "/audio/generated-audio/en-US/wav/" + resource.substring(7);
         }
         else
         {
            throw new RuntimeException("IDEA hack for resource '" + resource + "' failed. " + "Either you have to manually rebuild '" + resource + "' or add it to the IDEA hack in PortBridge.java.");
         }
         try
         {
            File cwd = new File(System.getProperty("user.dir"));
            File f = new File(cwd.getAbsolutePath() + altResource);
            // If the fallback file is absent too, in stays null and the caller receives null.
            if (f.exists())
            {
               in = new FileInputStream(f);
            }
         }
         catch (IOException e)
         {
            // A failure to open an existing file is rethrown unchecked.
            throw new RuntimeException(e);
         }
      }
      return in;
   }

   public static void runNow(Runnable runnable)
   {
      runnable.run();
   }

   public static ByteBuffer allocateNativeBuffer(int size)
   {
      return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
   }

}
