/*
 * Application subclass that plugs this app's activity, settings and service classes into the
 * CoyoteApplication lifecycle and supplies its engine and parameter provider. onCreate starts a
 * tracking controller and copies the traj.bin asset to the debug track path; when storage is
 * unavailable, a MediaMountReceiver waits for a mount and then calls onStorageReady.
 * startServices3 and stopServices2 are synchronized and use servicesStarted so the background
 * service is started or stopped once per transition; a "destroy" name change clears that flag,
 * stops the tracker and exits the process.
 */
package com.fenlerix.android.n3.app;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lordevia.android.tracking.TrackerController;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.LocationConfig;
import com.fenlerix.android.app.intent.SettingsConfigurationChangeIntent;
import com.fenlerix.android.app.library.TrackedCoyoteService;
import com.fenlerix.android.util.LocaleSwitcher;
import com.fenlerix.android.parameter.ParameterManager;
import com.fenlerix.library.common.model.settings.SettingsConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class N3Application extends CoyoteApplication implements MediaMountListener {

	public final Class<? extends Activity> getSettingsActivityClass()
    {
		return settingsActivityClass;
	}

	@Override
	public final Class<? extends Activity> getMainActivityClass()
    {
		return mainActivityClass;
	}
	
	public final Class<? extends Service> getServiceClass()
	{
		return serviceClass;
	}
	

    public static N3Application getInstance2()
    {
    	// Throws ClassCastException if the shared instance is another CoyoteApplication subclass.
    	return (N3Application)CoyoteApplication.getInstance();
    }

	final private Class<? extends Activity> mainActivityClass;
	final private Class<? extends Activity> settingsActivityClass;
	final private Class<? extends Service> serviceClass;
	/**
	 * Created in onCreate and quit on the destroy action; stays null if onCreate skipped setup.
	 */
	private TrackerController trackingThread;
	/**
	 * Guarded by the synchronized start and stop methods; set true after startService is called
	 * even when it returned null.
	 */
	private boolean servicesStarted;
	private MediaMountReceiver mediaReceiver;

	// Reads the default alert profile asset and hands its content to the engine.
	static void loadDefaultAlertProfile(N3Application application, String assetName)
	{
		// Lines are joined with no separator, so the profile text loses its line breaks; the
		// preference flag is committed before the engine gets the content, and an IOException
		// skips both.
		try
		{
			StringBuffer content = new StringBuffer();
			InputStream stream = application.getApplicationContext().getAssets().open(assetName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			if (stream != null)
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					content.append(line);
				}
			}
			stream.close();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext())
					.edit();
			editor.putBoolean("isAlertProfileDefaultAssetFileLoaded", true);
			editor.commit();
			application.getEngine().clearProfile(content.toString());
		}
		catch (IOException e)
		{
		}
	}
	
	static void logTiming(final String tag)
	{
		long ms = SystemClock.elapsedRealtime(); 
		
		String.format("[%s];%ds", tag, ms/1000);
	}
	
    /**
     * Subclasses pass the activity and service classes this app launches plus the location
     * configuration for the base class.
     */
    protected N3Application(final Class<? extends Activity> mainActivityClass,
    						final Class<? extends Activity> settingsActivityClass,
    						final Class<? extends Service> serviceClass,
    						final LocationConfig locationConfig)
    {
    	super(locationConfig);
    	this.mainActivityClass = mainActivityClass;
    	this.settingsActivityClass = settingsActivityClass;
    	this.serviceClass = serviceClass;
    }

    @Override
    public void onCreate()
	{
        // Setup below, including super.onCreate(), runs only when this check returns false.
        if (!com.evriza.capptain.android.sdk.f.a(this)) {

        	super.onCreate();

			this.trackingThread = new TrackerController(this.getApplicationContext());
        	trackingThread.start();

       	logTiming("N3Application.onCreate");

       	copyAssetToFile(this, "traj.bin", getDebugTrackPath());
        }

	}
	

	   // Copies the source file from the context's assets to the given destination.
	   private static boolean copyAssetToFile(Context context, String assetName, String destinationPath) {
	      InputStream in = null;
	      OutputStream out = null;
	      boolean success = true;

	      AssetManager assetManager = context.getAssets();
	      // Creates parent directories and deletes any existing file before writing; any
	      // IOException, including a missing asset, returns false, and both streams are closed in
	      // finally either way.
	      try {
	         in = assetManager.open(assetName);
	         File outFile = new File(destinationPath);
		  		outFile.getParentFile().mkdirs();
		  		outFile.delete();

		out = new FileOutputStream(outFile);
	         copyStream(in, out);
	         new StringBuilder("Copy ")
	            .append(assetName)
	            .append(" to ")
	            .append(destinationPath);
	      } catch(IOException e) {
	         success = false;
	      } finally {
	         if (in != null) {
	            try {
	               in.close();
	            } catch (IOException e) {
	               // NOOP
	            }
	         }
	         if (out != null) {
	            try {
	               out.flush();
	               out.close();
	            } catch (IOException e) {
	               // NOOP
	            }
	         }
	      }
	      return success;
	   }


	   private static void copyStream(InputStream in, OutputStream out) throws IOException {
	      // Copies in 1024-byte chunks until read returns -1; with full reads, a 2500-byte asset
	      // is written as 1024, 1024 and 452 bytes.
	      byte[] buffer = new byte[1024];
	      int read;
	      while((read = in.read(buffer)) != -1) {
	         out.write(buffer, 0, read);
	      }
	   }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
    	logTiming("N3Application.onConfigurationChanged(" + newConfig.toString() + ")");
    	// Same gate as onCreate: the base class only sees configuration changes when the check
    	// returns false.
    	if( !com.evriza.capptain.android.sdk.f.a( this ) )
    	{
    		super.onConfigurationChanged( newConfig );
    	}
    }


	public final void ensureLocale( Resources resources )
	{
		// Forces French resources whenever the app language is not "fr"; the wake-lock activities
		// call this from onCreate.
		if( !getLanguage2().equals( "fr" ) )
		{
			LocaleSwitcher.setLocale( "fr", resources );
		}
	}

    @Override
    protected final CoyoteServiceFacade createEngine()
    {
        return new TrackedCoyoteService();
    }
    
    @Override
    protected final ParameterManager createParameterProvider()
	{
		// Parameters combine this context, the stored preferences and the base class's
		// createParameters().
		return new ContextParameterHolder(this, getPreferences(), createParameters());
	}

    @Override
    protected void onStorageUnavailable()
	{
		// Each call registers a fresh receiver and overwrites the field.
		mediaReceiver = new MediaMountReceiver(this);
		registerReceiver(mediaReceiver, MediaMountReceiver.createIntentFilter());
	}

	@Override
	public final void onMediaMounted()
	{	
		// Resumes the base class's startup once media is mounted, completing the wait begun in
		// onStorageUnavailable.
		onStorageReady();
	}
	
	@Override
	public final void onNameChanged(String action)
	{
		super.onNameChanged(action);
		// The service flag is reset and the tracker quit before System.exit ends the process, so
		// nothing after that call runs.
		if ("destroy".equals(action))
		{
			servicesStarted = false;
			if (trackingThread != null)
			{
				trackingThread.quit();
			}
		    System.exit(0);
		}
	}

	public static String getAppVersion()
	{
		PackageManager manager = getInstance().getPackageManager();
		String version = "";
		try
		{
			PackageInfo info = manager.getPackageInfo(getInstance().getPackageName(), 0);
			String fullVersion = info.versionName;
			// Keeps only major and minor: "4.12.3" gives "4.12" and "4.12" also gives "4.12"; an
			// unknown package leaves the result empty.
			Pattern p = Pattern.compile("([0-9]+)\\.([0-9]+)\\.{0,1}[0-9]*");
			Matcher m = p.matcher(fullVersion);
			m.find();
			version = String.format("%s.%s", m.group(1), m.group(2));
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return version;
	}
	
	@Override
	protected final void startServices2()
	{
		// Starts the default-profile loader, then asks the guidance service to load its profiles.
		new DefaultProfilesLoader(this).execute();
		CoyoteApplication.getInstance().getGuidanceService().loadProfiles();
	}
	
	public final void syncSettings()
	{
		SharedPreferencesSettings preferences = getPreferences();
		CoyoteServiceFacade engine = getEngine();
		SettingsConfiguration settings = new SettingsConfiguration();
        // Preferences are applied and removeSettings called only if applySettings returns 0; the
        // change broadcast is queued only if removeSettings also returns 0.
        if (engine.applySettings(settings) == 0)
        {
			preferences.applyToConfiguration(settings);
            if (engine.removeSettings(settings) == 0)
            {
        		SettingsConfigurationChangeIntent intent = new SettingsConfigurationChangeIntent();
        		CustomLocalBroadcastManager.getInstance().sendDelayed(intent);
            }
        }
	}

	final synchronized void startServices3()
	{
		String.format("startServices(servicesStarted=%b)", servicesStarted);

		// Synchronized with stopServices2, so concurrent callers cannot both run initialize() and
		// startService; a second call while started does nothing.
		if (!servicesStarted)
		{
			initialize();
			
			final ComponentName component = startService(new Intent(this, serviceClass));
			if (component == null)
			{
				String.format("Could not start service %s", serviceClass.getCanonicalName());
			}
			servicesStarted = true;
		}
	}

	public final synchronized void stopServices2()
	{
		String.format("stopServices(servicesStarted=%b)", servicesStarted);

		// Stops the service only if startServices3 marked it started.
		if (servicesStarted)
		{
			stopService(new Intent(this, serviceClass));
			servicesStarted = false;
		}
	}
}
