package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvarix.S4MServers;
import com.evriza.capptain.CapptainBackend;
import com.evriza.capptain.IpCountryServer;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lanrivik.twitter.TwitterServer;
import com.melnovio.tracking.MelnovioServers;
import com.rennorex.clock.TimeServer;
import com.vellavex.guidance.GuidanceServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import standin.HelpPageServer;
import standin.PushRegisterServer;
import standin.SearchServerStandIn;
import standin.SyncGatewayServer;
import standin.VendorServerStandIn;

/**
 * The host's part of starting the app, as Android would: the Application named in the manifest
 * (created by Robolectric), the manifest's permissions granted, the LAUNCHER intent started, and
 * each activity or service the app then starts brought up in turn while the looper and timers run;
 * a service of the app that it binds is created once and its binder handed to the binding.
 * Prints the screen it ends on with its visible texts and writes target/screen.png.
 * Run with {@code mvn -B -ntp test -Dtest=AppLauncher}; with {@code -Dstart=main} the host starts the
 * main screen (N3Activity) by its action once the splash is done, in place of the screen it chose.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * From the start.seconds property: 40 by default, giving 40000 ms. A value that is not a
     * number also gives the default.
     */
    private static final long RUN_MILLIS = Long.getLong("start.seconds", 40) * 1000L;
    /** What each stand-in server received, by name; the servers, stopped when the run ends. */
    private final Map<String, List<String>> received = new LinkedHashMap<>();
    private final List<AutoCloseable> servers = new ArrayList<>();
    /** The app's services, each created once, by class name; the bindings whose intent came. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Connections already matched to an intent, kept in the order they were matched.
     */
    private final List<ServiceConnection> bindings = new ArrayList<>();

    /**
     * The activity launched last; report() reads it.
     */
    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageManager packages = application.getPackageManager();
        // Without GET_PERMISSIONS, requestedPermissions is not filled. It is also null when the
        // manifest requests none.
        PackageInfo info = packages.getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(application).grantPermissions(info.requestedPermissions);
        }
        // the system's download provider is there on a device
        PackageInfo downloads = new PackageInfo();
        // Installed so that lookups of this package name find it.
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(packages).installPackage(downloads);
        startServers(application);

        // Only the first activity started after the launcher is replaced, because the flag is
        // cleared once it has been used.
        boolean mainScreen = "main".equals(System.getProperty("start"));
        launch(application, packages.getLaunchIntentForPackage(application.getPackageName()));

        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 100 ms, running the posted tasks and timers that
            // fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service;
            // Each intent is taken off Robolectric's list, so it is handled only once. Services
            // are drained before activities in every pass.
            while ((service = shadowOf(application).getNextStartedService()) != null) {
                startService(application, service);
            }
            Intent next;
            while ((next = shadowOf(application).getNextStartedActivity()) != null) {
                if (mainScreen) {
                    // the splash is done: the host starts the main screen instead of its choice
                    next = new Intent("com.fenlerix.android.n3.app.N3Activity");
                    mainScreen = false;
                }
                launch(application, next);
            }
            Thread.sleep(50);
        }
        report();
        reportServers();
    }

    @SuppressWarnings("unchecked")
    private void launch(Application application, Intent intent) throws ClassNotFoundException {
        // Resolves implicit intents, such as the N3Activity action, to a class.
        ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : resolved != null ? resolved.activityInfo.name : null;
        // Only classes named under "com." are built; any other target is logged and dropped.
        if (name == null || !name.startsWith("com.")) {
            System.out.println("start: not in this app: " + intent);
            return;
        }
        intent.setComponent(new ComponentName(application, name));
        // The previous activity is paused and stopped, never destroyed.
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
        }
        current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        // setup() runs create, start, postCreate, resume and visible.
        current.setup();
        System.out.println("start: activity " + name);
    }

    /**
     * Brings up the service an intent names, once; Robolectric lists the intent of a binding among the
     * started ones, right after its connection, and answers it with a null binder: an intent that
     * comes while a binding waits is that binding's, and the host hands it the service's binder.
     */
    @SuppressWarnings("unchecked")
    private void startService(Application application, Intent intent) throws ClassNotFoundException {
        ServiceConnection binding = null;
        // A copy, because the list changes as the app binds. retainAll forgets connections that
        // are no longer bound, so a rebinding counts as new.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(application).getBoundServiceConnections());
        bindings.retainAll(bound);
        // The first bound connection not yet matched is taken as this intent's binding. This
        // relies on Robolectric keeping connections in binding order.
        for (ServiceConnection connection : bound) {
            if (!bindings.contains(connection)) {
                bindings.add(binding = connection);
                break;
            }
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        // An intent without a component is dropped. A binding picked above still stays marked as
        // matched.
        if (name == null) {
            return;
        }
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            // Created once; later intents for the same class reuse it.
            services.put(name, service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            System.out.println("start: service " + name);
        }
        if (binding == null) {
            // Every start is delivered with flags 0 and startId 1.
            service.startCommand(0, 1);
            return;
        }
        // after Robolectric's null answer, on the main thread as on a device
        ServiceConnection connection = binding;
        // onBind is called again for each binding, with that binding's intent.
        IBinder binder = service.get().onBind(intent);
        // Posted, so it arrives on the next idle of the looper, after Robolectric's null binder.
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
        System.out.println("start: bound " + name);
    }

    private void report() throws Exception {
        Activity activity = current.get();
        System.out.println("start: resumed activity " + activity.getClass().getName());
        View drawn = activity.getWindow().getDecorView();
        System.out.println("start: window attached " + drawn.isAttachedToWindow());
        printTexts(drawn);
        // createBitmap throws on a zero width or height, so a view that was never laid out still
        // gives a 1×1 image.
        int width = Math.max(drawn.getWidth(), 1);
        int height = Math.max(drawn.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawn.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the module's directory under Maven.
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen written to " + screen.getAbsolutePath());
    }

    /**
     * Starts the stand-in servers of stubs/host the app reaches, while it runs: on the fixed port of
     * a setting held in a string resource, else on a free port that the setting's preference names,
     * as the tests do.
     */
    private void startServers(Application application) throws Exception {
        ICoyoteNewApplication app = (ICoyoteNewApplication) application;
        // The resource must hold a bare number, or parseInt throws.
        GuidanceServerStandIn guidance = new GuidanceServerStandIn(Integer.parseInt(application.getString(R.string.config_guidance_port)));
        serve("guidance server", guidance.received, guidance::stop);
        // the sync user is the partner and the device; the engine gives it the device id as password
        String deviceId = app.getTelephony().getDeviceId();
        // Uri.getPort gives -1 when the URL names no port. A missing partner id makes the user
        // "null_" followed by the device id.
        SyncGatewayServer gateway = new SyncGatewayServer(Uri.parse(application.getString(R.string.couchbase_sync_url)).getPort(),
                application.getString(R.string.couchbase_db_name),
                app.getPreferences().getStringValue("webServicePartnerId", null) + "_" + deviceId, deviceId);
        serve("sync gateway", gateway.received, gateway);
        SearchServerStandIn search = new SearchServerStandIn(Uri.parse("http://" + application.getString(R.string.search_server)).getPort());
        serve("search server", search.received, search);
        // no phone is eligible to the manufacturer offer
        VendorServerStandIn vendor = new VendorServerStandIn(Uri.parse(application.getString(R.string.vendor_check_email_url)).getPort());
        serve("vendor services", vendor.received, vendor);
        HelpPageServer help = new HelpPageServer(Uri.parse(application.getString(R.string.help_server_url)).getPort());
        serve("help page server", help.received, help);

        PushRegisterServer push = new PushRegisterServer();
        app.getPreferences().setString("web.pushnotification.url", push.url());
        serve("push registration", push.received, push);
        TimeServer time = new TimeServer();
        S4MServers s4m = new S4MServers();
        MelnovioServers melnovio = new MelnovioServers();
        CapptainBackend capptain = new CapptainBackend();
        IpCountryServer ipCountry = new IpCountryServer();
        TwitterServer twitter = new TwitterServer(application.getString(R.string.twitter_consumer_key));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        preferences.edit().putString("time_server_url", time.getUrl()).putString("s4m_server_url", s4m.getUrl())
                .putString("melnovio_server_url", melnovio.getUrl()).putString("capptain_server", capptain.getAddress())
                .putString("capptain_ip_country_url", ipCountry.getUrl()).putString("twitter_api_url", twitter.getUrl()).commit();
        serve("time server", time.received, time::stop);
        serve("S4M servers", s4m.received, s4m::stop);
        serve("Melnovio servers", melnovio.received, melnovio::stop);
        serve("Capptain backend", capptain.received, capptain::stop);
        // Listed as an entry of its own in the report but not closed twice, since only serve()
        // adds to servers.
        received.put("Capptain backend's packets", capptain.packets);
        serve("IP-to-country lookup", ipCountry.received, ipCountry::stop);
        serve("Twitter", twitter.received, twitter::stop);
    }

    /**
     * A name used twice replaces the earlier list in the report, while both servers are still
     * closed.
     */
    private void serve(String name, List<String> requests, AutoCloseable stop) {
        received.put(name, requests);
        servers.add(stop);
        System.out.println("start: server " + name);
    }

    /** Prints what each stand-in server received, then stops them. */
    private void reportServers() throws Exception {
        for (Map.Entry<String, List<String>> server : received.entrySet()) {
            // A copy, because servers may still add while this loop prints.
            List<String> requests = new ArrayList<>(server.getValue());
            System.out.println("start: " + server.getKey() + " received " + requests.size());
            Map<String, Integer> distinct = new LinkedHashMap<>();
            for (String request : requests) {
                // Counts repeats in first-seen order; a request received three times prints once,
                // with " (x3)".
                distinct.merge(request, 1, Integer::sum);
            }
            distinct.forEach((request, times) -> System.out.println("start:   " + request + (times > 1 ? " (x" + times + ")" : "")));
        }
        for (AutoCloseable server : servers) {
            server.close();
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("start: text \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
