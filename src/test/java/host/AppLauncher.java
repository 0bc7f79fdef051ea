package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app, as Android would: the Application named in the manifest
 * (created by Robolectric), the manifest's permissions granted, the LAUNCHER intent started, and
 * each activity or service the app then starts brought up in turn while the looper and timers run.
 * Prints the screen it ends on with its visible texts and writes target/screen.png.
 * Run with {@code mvn -B -ntp test -Dtest=AppLauncher}; with {@code -Dstart=main} the host starts the
 * main screen (N3Activity) by its action once the splash is done, in place of the screen it chose.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static final long RUN_MILLIS = Long.getLong("start.seconds", 40) * 1000L;

    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageManager packages = application.getPackageManager();
        PackageInfo info = packages.getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(application).grantPermissions(info.requestedPermissions);
        }
        // the system's download provider is there on a device
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(packages).installPackage(downloads);

        boolean mainScreen = "main".equals(System.getProperty("start"));
        launch(application, packages.getLaunchIntentForPackage(application.getPackageName()));

        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service;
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
    }

    @SuppressWarnings("unchecked")
    private void launch(Application application, Intent intent) throws ClassNotFoundException {
        ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : resolved != null ? resolved.activityInfo.name : null;
        if (name == null || !name.startsWith("com.")) {
            System.out.println("start: not in this app: " + intent);
            return;
        }
        intent.setComponent(new ComponentName(application, name));
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
        }
        current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        current.setup();
        System.out.println("start: activity " + name);
    }

    @SuppressWarnings("unchecked")
    private void startService(Application application, Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            return;
        }
        Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
        System.out.println("start: service " + name);
    }

    private void report() throws Exception {
        Activity activity = current.get();
        System.out.println("start: resumed activity " + activity.getClass().getName());
        View drawn = activity.getWindow().getDecorView();
        System.out.println("start: window attached " + drawn.isAttachedToWindow());
        printTexts(drawn);
        int width = Math.max(drawn.getWidth(), 1);
        int height = Math.max(drawn.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawn.draw(new Canvas(bitmap));
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen written to " + screen.getAbsolutePath());
    }

    private static void printTexts(View view) {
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
