/*
 * Main activity. On first creation setUpContent adds the Nav and message fragments. It then builds
 * the receivers and controllers, starts the social controller and push registration, and starts
 * the services. registerStateReceiver and unregisterStateReceiver attach and detach the same
 * receiver instances, and the country server receiver joins only once application init is done.
 * State changes open the tutorial or quit, the startup callbacks open location settings or the
 * shop, and carto state broadcasts add, replace or remove a progress fragment tagged
 * carto_progress.
 */
package com.fenlerix.android.n3.app;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;

import com.fenlerix.android.app.CoyoteActivity;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteStartupActivity;
import com.fenlerix.android.icoyote.app.ICoyoteWebViewActivity;
import com.fenlerix.android.icoyote.app.N3StateDialogController;
import com.fenlerix.android.icoyote.app.StartupCallbacks;
import com.fenlerix.android.icoyote.broadcast.CartoStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.CartoStateListener;
import com.fenlerix.android.icoyote.broadcast.SubscriptionBroadcastReceiver;
import com.fenlerix.android.icoyote.downloader.CartoDownloader;
import com.fenlerix.android.icoyote.downloader.CartoDownloader.CartoState;
import com.fenlerix.android.icoyote.facebook.SocialController;
import com.fenlerix.android.icoyote.intent.SubscriptionIntent;
import com.fenlerix.android.n3.service.N3Event;
import com.fenlerix.android.n3.service.N3State;
import com.fenlerix.android.n3.view.component.CartoDownloadProgress;
import com.fenlerix.android.n3.view.message.N3MessageViewer;
import com.fenlerix.android.n3.view.page.Nav;
import com.fenlerix.android.ui.intent.EventIntent;

import eu.rennorex.android.statemachine.State;

/**
 * Main screen: hosts the Nav page, the message viewer and the carto download progress, starts the
 * background service and shows the dialogs of its startup states.
 */
public class N3Activity extends CoyoteActivity implements StartupCallbacks, StringListener, CartoStateListener
{
	/** Opened when the screen closes at the end of the service (set by SubscriptionActionHandler). */
	Intent helpIntent;

	private N3StateDialogController dialogController;
	private StartupReceiver startupReceiver;
	private MigrationReceiver migrationReceiver;
	private SubscriptionBroadcastReceiver subscriptionReceiver;
	/** Kept here: the subscription receiver holds it only weakly. */
	private SubscriptionActionHandler subscriptionHandler;
	private CountryServerUpdateBroadcastReceiver countryServerReceiver;
	private CartoStateBroadcastReceiver cartoStateReceiver;
	private SocialController socialController;

	public N3Activity()
	{
		super(ICoyoteStartupActivity.class);
	}

	@Override
	protected boolean setUpContent(Bundle savedInstanceState)
	{
		// When the base class returns false, none of the receivers or controllers below are
		// created, and false is returned as well.
		if (!super.setUpContent(savedInstanceState))
		{
			return false;
		}
		ICoyoteNewApplication application = (ICoyoteNewApplication) getApplication();

		// After recreation the FragmentManager restores these fragments itself; adding them again
		// would stack duplicates.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new Nav(), "nav")
					.add(android.R.id.content, new N3MessageViewer(), "messages")
					.commit();
		}

		dialogController = new N3StateDialogController(this, this);
		// Receivers are created once here; the register and unregister methods attach and detach
		// these same instances.
		startupReceiver = new StartupReceiver(this);
		migrationReceiver = new MigrationReceiver(this);
		subscriptionHandler = new SubscriptionActionHandler(this);
		subscriptionReceiver = new SubscriptionBroadcastReceiver(subscriptionHandler);
		cartoStateReceiver = new CartoStateBroadcastReceiver(this);

		socialController = new SocialController(this);
		socialController.start();

		new PushRegistrar(this, application).registerIfNeeded();

		N3Application.getInstance2().startServices3();
		return true;
	}

	@Override
	protected void registerStateReceiver()
	{
		super.registerStateReceiver();
		dialogController.register();
		// Registered with the Context, not the local manager, so these two actions are received as
		// system broadcasts.
		registerReceiver(startupReceiver, new IntentFilter("com.fenlerix.android.START_N3_STARTUP_ACTIVITY"));
		registerReceiver(migrationReceiver, new IntentFilter("com.fenlerix.android.app.jump.userpremiumdetection"));
		CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
		broadcastManager.registerReceiver(subscriptionReceiver, SubscriptionBroadcastReceiver.getIntentFilter());
		broadcastManager.registerReceiver(cartoStateReceiver, CartoStateBroadcastReceiver.getIntentFilter());
		// Before init is done the country server receiver is left out;
		// registerCountryServerReceiver can add it later.
		if (((ICoyoteNewApplication) getApplication()).isInitDone())
		{
			registerCountryServerReceiver();
		}
	}

	@Override
	protected void unregisterStateReceiver()
	{
		dialogController.unregister();
		unregisterReceiver(startupReceiver);
		unregisterReceiver(migrationReceiver);
		CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
		broadcastManager.unregisterReceiver(subscriptionReceiver);
		broadcastManager.unregisterReceiver(cartoStateReceiver);
		// The country receiver may never have been registered; clearing the field lets the next
		// registration create a fresh one.
		if (countryServerReceiver != null)
		{
			broadcastManager.unregisterReceiver(countryServerReceiver);
			countryServerReceiver = null;
		}
		// The base class is unregistered last, the reverse of registerStateReceiver, where it goes
		// first.
		super.unregisterStateReceiver();
	}

	/**
	 * Back from the location settings that the GPS-off dialog opened, the machine waiting in its
	 * GPS-edit state checks the GPS again.
	 */
	@Override
	protected void onAfterResume()
	{
		super.onAfterResume();
		CoyoteStateIntent state = (CoyoteStateIntent) CustomLocalBroadcastManager.getInstance().getStickyIntent("CoyoteStateIntent");
		if (state != null && state.getState() == N3State.STATE_EDIT_GPS)
		{
			CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_GPS_DISABLED_RETRY));
		}
	}

	/**
	 * Listens to the country server once the application has finished its init.
	 */
	final void registerCountryServerReceiver()
	{
		// The null check prevents a second receiver from being registered when this is called
		// again.
		if (countryServerReceiver == null)
		{
			countryServerReceiver = new CountryServerUpdateBroadcastReceiver(this);
			CustomLocalBroadcastManager.getInstance().registerReceiver(countryServerReceiver,
					CountryServerUpdateBroadcastReceiver.getIntentFilter());
		}
	}

	@Override
	public final void onStringReceived(String countryCode)
	{
		if (countryCode != null)
		{
			((ICoyoteNewApplication) getApplication()).isSupportedLanguage(countryCode);
		}
	}

	@Override
	protected void onResultReceived(int requestCode, int resultCode, Intent data)
	{
		super.onResultReceived(requestCode, resultCode, data);
		// Every result goes on to the social controller after the base class has handled it.
		socialController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStateChanged(State state)
	{
		if (state == N3State.STATE_SHOW_TUTORIAL)
		{
			startActivity(ICoyoteWebViewActivity.createTutorialIntent(this));
			// EVENT_RUN is sent right after the tutorial starts, so the state machine moves on
			// without waiting for the tutorial to close.
			CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_RUN));
		}
		else if (state == N3State.STATE_QUIT)
		{
			if (helpIntent != null)
			{
				// helpIntent is cleared after use, so it opens only once.
				startActivity(helpIntent);
				helpIntent = null;
			}
			finish();
		}
	}

	/** The user chose to turn the GPS on. */
	@Override
	public void onStartupBegin()
	{
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/** The free period is over: the shop opens. */
	@Override
	public void onStartupUpdate()
	{
		CustomLocalBroadcastManager.getInstance().sendBroadcast(new SubscriptionIntent(SubscriptionIntent.SubscriptionAction.OPEN));
	}

	/** The user accepted to subscribe: the shop opens and the application ends. */
	@Override
	public void onStartupEnd()
	{
		CustomLocalBroadcastManager.getInstance().sendBroadcast(new SubscriptionIntent(SubscriptionIntent.SubscriptionAction.OPEN_AND_TERMINATE));
	}

	/**
	 * Shows the progress of the carto being downloaded, and removes it once the carto is done.
	 */
	@Override
	public final void onCartoState(long id, CartoState state, String extra)
	{
		FragmentManager fragmentManager = getFragmentManager();
		CartoDownloadProgress progress = (CartoDownloadProgress) fragmentManager.findFragmentByTag("carto_progress");
		// A progress fragment is shown only for a visible download with no progress for that id
		// yet. The same id keeps its current fragment, and another id replaces it.
		if (state == CartoState.DOWNLOADING && CartoDownloader.getInstance(this).isVisible(id)
				&& (progress == null || progress.getArguments().getLong("carto_id", -1) != id))
		{
			CartoDownloadProgress newProgress = new CartoDownloadProgress();
			Bundle arguments = new Bundle();
			arguments.putLong("carto_id", id);
			newProgress.setArguments(arguments);
			if (progress != null)
			{
				// Remove and add go in one transaction, so one fragment at most holds the
				// carto_progress tag. commitAllowingStateLoss lets broadcasts that arrive after
				// the state was saved still change the fragments; such a change is not kept on
				// restore.
				fragmentManager.beginTransaction().remove(progress).add(android.R.id.content, newProgress, "carto_progress").commitAllowingStateLoss();
			}
			else
			{
				fragmentManager.beginTransaction().add(android.R.id.content, newProgress, "carto_progress").commitAllowingStateLoss();
			}
		}
		else if ((state == CartoState.INSTALLED || state == CartoState.TO_REMOVE) && progress != null
				&& progress.getArguments().getLong("carto_id", -1) == id)
		{
			// The progress fragment is removed only when its own carto finishes or is marked for
			// removal; one for another id stays.
			fragmentManager.beginTransaction().remove(progress).commitAllowingStateLoss();
		}
	}
}
