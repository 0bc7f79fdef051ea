/*
 * Serves one client package. Each API call wraps a task that runApi runs on the main thread after
 * checking that the calling uid owns the package, and the tasks build packets that go out through
 * the dispatcher. The current BinderState takes intent, location, network, flush, persistence and
 * kill events and returns the next state, which the binder stores. Session life runs on the idle
 * and timeout alarms set by scheduleSessionEnd, while job ids and configuration live in
 * per-package shared preferences. Info bundles are hashed into the info id that tags most packets.
 */
package com.evriza.capptain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.android.service.DebugLogger;
import com.evriza.capptain.android.service.Md5Hasher;
import com.evriza.capptain.util.BundleSerializer;
import com.evriza.capptain.util.PreferencesHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import junit.framework.Assert;

/**
 * API implementation and session management.
 * <p/>
 * <p/>
 * This class divides into two:
 * <ul>
 * <li>API methods ({@code ICapptainService} implementation) called by user code.</li>
 * <li>Connection channel events to send data, create sessions and respond to messages.</li>
 * </ul>
 */

public final class SessionBinder extends ICapptainService.Stub implements ResultHandler {

    /**
     * Listener told of binder close, reopen and client changes; close() sets it to null.
     */
    ServiceListener channel;
    /**
     * Channel returned by the ConnectionManager in the constructor; every packet goes through it,
     * and close() sets it to null.
     */
    PushChannel dispatcher;
    /**
     * Runs the idle and timeout alarms set in scheduleSessionEnd; close() sets it to null.
     */
    private TimeoutScheduler scheduler;
    /**
     * Binder state.
     */
    BinderState state;
    final SharedPreferences configPrefs;
    final SharedPreferences jobsPrefs;

    /**
     * Persistent storage to prevent duplicates IDs.
     */
    final IdStore idStore;
    /**
     * State returned by close(), after which the binder holds no channel, dispatcher or scheduler.
     */
    private final BinderState stoppedState = new BaseBinderState();
    /**
     * Each state instance is created once in the constructor, so transitions return these same
     * objects and UnbindTimeoutTask can compare state to unboundState by identity.
     */
    private final BinderState closedState;
    final BinderState closingState;
    private final BinderState boundState;
    final BinderState unboundState;
    final DebugLogger logger;

    /**
     * Latest location from setLocation, reported or attached to packets only while
     * locationReportEnabled.
     */
    private Place lastLocation;
    private String lastLocationSource;
    /**
     * Location stored by setPendingLocation, attached to packets by addLocationInfo when the last
     * location isn't used.
     */
    private Place pendingLocation;
    private String pendingLocationSource;
    /**
     * Read from the "capptain:locationReport:lazyArea" metadata in open(); false until then.
     */
    private boolean locationReportEnabled;

    /**
     * Set from "capptain:persistent" metadata in open(). While true, the unbound state still
     * reports, and the unbind waits for stopPersistent.
     */
    boolean persistent;
    private String versionName;

    /**
     * Main thread handler.
     */
    static Handler mermaidHandler = AppContext.getMainHandler();
    /**
     * Last reported activity name and serialized extras, compared by StartActivityTask to skip
     * repeats. They are cleared at session end, and the name is set to "" on idle.
     */
    String activityName;
    String activityExtras;
    /**
     * Keyed by IntentKey. The states use it to detect the first registration and the last
     * unregistration.
     */
    final Set registeredIntents = new HashSet();
    /**
     * Null until open() first reads package info, and 0 if that read fails.
     */
    Integer versionCode;
    final String packageName;
    /**
     * Starts at 10000 ms; open() replaces it with the metadata value, never below 1000.
     */
    long sessionTimeout = Math.max(10000L, 1000L);
    /**
     * True from scheduleSessionEnd until StartActivityTask resumes the session or endSession runs.
     */
    boolean sessionIdle = false;
    /**
     * Both alarms run through scheduler and are cancelled by cancelIdleAlarms or by a resuming
     * StartActivityTask.
     */
    final DelayedTask idleAlarm = new IdleTimeoutTask(this);
    final DelayedTask timeoutAlarm = new SessionTimeoutTask(this);
    /**
     * Posted on mermaidHandler when the last intent leaves or persistence stops, and removed when
     * an intent registers while unbound.
     */
    final Runnable unbindTimeoutTask = new UnbindTimeoutTask(this);

    /**
     * Current session info.
     */
    String infoId;
    private final String instanceKey;
    private String applicationName;
    /**
     * defaultExtras stays fixed, while extras is replaced by updateNetworkState; updateInfo merges
     * both into info.
     */
    private final Bundle defaultExtras;
    private Bundle extras;
    /**
     * Rebuilt by updateInfo and copied out by GetInfoTask.
     */
    Bundle info;

    public SessionBinder(String name, String applicationName, String instanceKey, Bundle defaultExtras,
                         Bundle extras, ConnectionManager resources, ServiceListener channel) {
        this.closedState = new ClosedState(this);
        this.closingState = new ClosingState(this);
        this.boundState = new BoundState(this);
        this.unboundState = new UnboundState(this);
        this.packageName = name;
        this.applicationName = applicationName;
        this.logger = new DebugLogger(packageName + ": ");
        this.channel = channel;
        // The binder starts unbound, with no open call until an intent is registered.
        this.state = unboundState;
        this.instanceKey = instanceKey;
        this.defaultExtras = defaultExtras;
        this.extras = extras;
        // Preference files and the id store are named after the package, so each client package
        // has its own configuration, jobs and seen ids.
        Context context = AppContext.getContext();
        scheduler = new TimeoutScheduler(context, "binder:" + packageName);
        configPrefs = context.getSharedPreferences("capptain.configuration." + packageName, 0);
        jobsPrefs = context.getSharedPreferences("capptain.jobs." + packageName, 0);
        idStore = new IdStore(context, "capptain.ids." + packageName);
        // The binder passes itself as the ResultHandler, whose handle() gets the flush callback.
        dispatcher = resources.addChannel(name, applicationName, this);

    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Callback when an intent receiver is registered by app.
     *
     * @param intent The registered receiver
     */
    public final void registerIntent(Intent intent) {
        new StringBuilder().append("Binder ").append(packageName).append(" ").append(state).append(".onIntentRegistered()");
        // The intent is added before the state sees the event, so UnboundState can assert that the
        // set holds exactly one entry.
        registeredIntents.add(new IntentKey(intent));
        state = state.onIntentRegistered();
    }

    /**
     * Callback when an intent receiver is unregistered by app.
     *
     * @param intent The unregistered receiver
     */
    public final void unregisterIntent(Intent intent) {
        new StringBuilder().append("Binder ").append(packageName).append(" ").append(state).append(".onIntentUnregistered()");
        // The intent is removed first, so BoundState sees an empty set when this was the last one.
        registeredIntents.remove(new IntentKey(intent));
        state = state.onIntentUnregistered();
    }

    public final boolean isLocationReportEnabled() {
        return locationReportEnabled;
    }

    /**
     * Sets the last received location, reported at once when location report is enabled.
     *
     * @param location The new location
     * @param locid    Unique identifier for this new location
     */
    public final void setLocation(Place location, String locid) {
        lastLocation = location;
        lastLocationSource = locid;
        // With reporting off, the location is only stored; open() reports it once the metadata
        // turns reporting on.
        if (locationReportEnabled) {
            updateLocation(lastLocation, lastLocationSource);
        }
    }

    /**
     * Sets a location to attach to the next packets while location report is not enabled.
     *
     * @param location The new location
     * @param locid    Unique identifier for this new location
     */
    public final void setPendingLocation(Place location, String locid) {
        pendingLocation = location;
        pendingLocationSource = locid;
    }

    /**
     * Updates the location info
     *
     * @param location The new location
     * @param locid    Unique identifier for this new location
     */

    private void updateLocation(Place location, String locid) {
        // The state returned by the location handler replaces the current one.
        new StringBuilder().append("Binder ").append(packageName).append(" ").append(state).append(".onLocationChanged()");
        state = state.onLocationChanged(location, locid);
    }

    /**
     * With reporting on and a last location, its id is used. Otherwise a pending location is
     * pushed through the state's handler, where bound and unbound states send only unseen ids, and
     * its id is used. With neither, no locid is added.
     */
    void addLocationInfo(ChannelElement packet) {
        if (lastLocation != null && locationReportEnabled) {
            packet.setAttribute("locid", lastLocationSource);
        } else if (pendingLocation != null) {
            updateLocation(pendingLocation, pendingLocationSource);
            packet.setAttribute("locid", pendingLocationSource);
        }
    }

    public final void reportCrash(String processName, String version, String stackTrace) {
        // The crash id is the MD5 hex of process name plus version, or of the name alone when
        // version is null, so crashes of one process and version share an id.
        String crashId = Md5Hasher.md5Hex(version != null ? processName + version : processName);
        // Traces longer than 4096 characters are cut to 4093 plus "...", exactly 4096; a
        // 5000-character trace keeps its first 4093.
        if (stackTrace.length() > 4096) {
            stackTrace = stackTrace.substring(0, 4093) + "...";
        }
        ChannelElement packet = new ChannelElement("crash");
        packet.setAttribute("id", generateId());
        packet.setAttribute("infoid", infoId);
        packet.setAttribute("sid", sessionId);
        packet.setAttribute("crashid", crashId);
        packet.setContent(stackTrace);
        logger.logInfo("Crash triggered:\n" + stackTrace);
        dispatcher.sendPacket(packet);
        // A live session starts its idle and end countdowns, as when the app leaves an activity.
        if (sessionId != null && !sessionIdle) {
            scheduleSessionEnd();
        }
    }

    public final void stopPersistent() {
        // The state runs while persistent is still true, so UnboundState can schedule the unbind
        // it skipped earlier; the flag is cleared only afterwards.
        state = state.onStopPersistent();
        persistent = false;
    }

    public final void kill() {
        new StringBuilder().append("Binder ").append(packageName).append(" ").append(state).append(".kill()");
        // Bound, unbound and closing states close the channel and then the binder, and the closed
        // state only closes the binder.
        state = state.kill();
    }

    /**
     * Closes and disconnects the channel.
     *
     * @return closedState
     */
    final BinderState closeChannel() {
        // Tells the listener the binder closed; the caller stores the returned closed state.
        channel.onBinderClosed(this);
        return closedState;
    }

    final BinderState close() {
        // Dropping these references cuts the binder off from the channel, dispatcher and
        // scheduler, so callers needing the channel call closeChannel before this.
        channel = null;
        dispatcher = null;
        scheduler = null;
        cancelIdleAlarms();
        return stoppedState;
    }

    /**
     * Opens the binder and applies the application's configuration.
     *
     * @return the new binder state
     */
    final BinderState open() {
        // State is set to bound first, so updateLocation calls made during open reach BoundState's
        // handler; the same state is returned.
        state = boundState;
        dispatcher.bind();

        Context context = AppContext.getContext();

        Bundle applicationMetaData = PreferencesHelper.getMetaData(context, packageName);
        PackageInfo packageInfo = null;

        /**
         * Set application version code
         * */

        try {
            // Any failure reading package info sets versionCode to 0 and skips the whole
            // configuration block below.
            packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            new StringBuilder().append("Cannot retrieve package info for ").append(packageName);
            versionCode = 0;
        }

        // Without package info the configuration is left as it is
        if (packageInfo != null) {
            int newVersionCode = packageInfo.versionCode;
            // A version change after an earlier open ends the session and all jobs. Going from 3
            // to 4 ends them, but the first open, with versionCode null, does not.
            if (versionCode != null && newVersionCode != versionCode.intValue()) {
                new StringBuilder().append(packageName).append(" version changed from ").append(versionCode)
                        .append(" to ").append(newVersionCode).append(": close session and jobs.");
                endAllJobs();
            }
            versionCode = newVersionCode;
            versionName = packageInfo.versionName;


            // Configuration saved under another version code is wiped; ConfigurationTask stores
            // the code so its values survive reopening at the same version.
            if (newVersionCode != configPrefs.getInt("versionCode", 0)) {
                configPrefs.edit().clear().commit();
            }

            updateAppId(applicationMetaData);

            /**
             * Set location options
             * */

            boolean locationReportEnabled = applicationMetaData.getBoolean("capptain:locationReport:lazyArea", false);
            // Reporting that turns on in this open sends the last known location.
            if (!this.locationReportEnabled && locationReportEnabled && lastLocation != null) {
                updateLocation(lastLocation, lastLocationSource);
            }
            this.locationReportEnabled = locationReportEnabled;

            /**
             * Set session timeout
             * */
            long sessionTimeout = applicationMetaData.getInt("capptain:sessionTimeout", 10000);
            // A negative metadata value falls back to 10000, and a value below 1000 is raised to
            // it, so 500 gives 1000.
            if (sessionTimeout < 0) {
                sessionTimeout = 10000;
            }
            final long MINIMUM_SESSION_TIMEOUT = 1000;
            this.sessionTimeout = Math.max(MINIMUM_SESSION_TIMEOUT, sessionTimeout);

            /**
             * Set burst threshold
             * */
            long bulkSizeMax = applicationMetaData.getInt("capptain:burstThreshold", 0);
            // Metadata absent gives 0 for both the burst threshold and the connection delay.
            dispatcher.setBurstThreshold(bulkSizeMax);

            /**
             * Set connection delay
             * */
            long bulkDelay = applicationMetaData.getInt("capptain:connection:delay", 0);
            dispatcher.setConnectionDelay(bulkDelay);

            /**
             * Set persistence
             * */
            this.persistent = applicationMetaData.getBoolean("capptain:persistent", false);
            // An entry keyed by package in the CapptainService preferences marks a persistent
            // client, and it is removed when not persistent.
            String packageFlat = CapptainService.class.getName();
            SharedPreferences preferences = context.getSharedPreferences(packageFlat, 0);
            SharedPreferences.Editor editor = preferences.edit();
            if (persistent) {
                editor.putString(packageName, "");
            } else {
                editor.remove(packageName);
            }
            editor.commit();

            /**
             * Synchronize application name
             * */
            channel.onClientsChanged();
            String newApplicationName = null;
            try {
                // The package signature becomes the application name; failures leave the name
                // unchanged.
                newApplicationName = AppContext.getPackageSignature(packageName);
            } catch (Exception e) {
                new StringBuilder().append("Cannot retrieve application info for ").append(packageName);

            }

            // A changed name goes to the dispatcher and clears infoId, so updateInfo assigns the
            // id again. The info packet is still sent only if idStore has not seen that id.
            if (newApplicationName != null && !applicationName.equals(newApplicationName)) {
                // Force resend stored infos
                applicationName = newApplicationName;
                dispatcher.setSignature(newApplicationName);
                infoId = null;
            }
            updateInfo();
        }

        // This runs even without package info; the state's putIfNew check keeps an already sent
        // location id from going out again.
        if (this.locationReportEnabled && lastLocationSource != null) {
            updateLocation(lastLocation, lastLocationSource);
        }

        return state;
    }

    /**
     * Sends endSession with the session id and location and unregisters from real-time location.
     * It then clears the session id, activity and idle flag, so the next StartActivityTask opens a
     * new session.
     */
    final void endSession() {
        new StringBuilder().append(packageName).append(" actually ending session");
        ChannelElement packet = new ChannelElement("endSession");
        packet.setAttribute("sid", sessionId);
        addLocationInfo(packet);
        logger.logInfo("Session ended");
        dispatcher.sendPacket(packet);
        RealTimeLocationManager.getInstance().unregisterApp(packageName);
        sessionId = null;
        activityName = null;
        activityExtras = null;
        sessionIdle = false;
    }

    void sendEndJob(String emJobId) {
        ChannelElement packet = new ChannelElement("endJob");
        packet.setAttribute("jobid", emJobId);
        addLocationInfo(packet);
        dispatcher.sendPacket(packet);
    }

    /**
     * Ends any session first, cancelling its alarms, then sends endJob for every stored job id and
     * clears the jobs file.
     */
    private void endAllJobs() {
        String sessionIdValue = this.sessionId;
        if (sessionIdValue != null) {
            cancelIdleAlarms();
            endSession();
        }
        // Values are the job ids stored by StartJobTask, keyed by job name.
        Map<String, ?> emJobIds = jobsPrefs.getAll();
        for (Map.Entry entry : emJobIds.entrySet()) {
            logger.logInfo("Job " + (String) entry.getKey() + " ended");
            sendEndJob(entry.getValue().toString());
        }
        jobsPrefs.edit().clear().commit();
    }

    /**
     * Null when no session exists; set by StartActivityTask and cleared by endSession.
     */
    String sessionId;

    private void cancelIdleAlarms() {
        new StringBuilder().append(packageName).append(": Cancel idle alarms");
        if (idleAlarm.isScheduled()) {
            idleAlarm.cancel();
        }
        if (timeoutAlarm.isScheduled()) {
            timeoutAlarm.cancel();
        }
    }

    private void runApi(Runnable runnable) {
        try {
            // Binder.getCallingPid and getCallingUid are read here, on the thread that received
            // the call, and carried into ApiCallTask if the work is posted.
            int pid = getCallingPid();
            int uid = getCallingUid();
            // On the main thread the check and task run inline; from any other thread they are
            // posted to mermaidHandler.
            if (Thread.currentThread() == AppContext.getMainThread()) {
                checkCaller(uid, pid);
                runnable.run();
            } else {
                mermaidHandler.post(new ApiCallTask(this, uid, pid, runnable));
            }
        } catch (RuntimeException e) {
            new StringBuilder().append(packageName).append(": Cannot call API:");
            logger.logError(e.getMessage());
        }
    }

    void checkCaller(int uid, int pid) {
        // Must run on the main thread. The caller passes when any package mapped to its uid equals
        // this binder's package, and otherwise gets SecurityException.
        Assert.assertEquals(AppContext.getMainThread(), Thread.currentThread());
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        String uids[] = packageManager.getPackagesForUid(uid);

        for (String s : uids) {
            if (s.equals(packageName)) {
                return;
            }
        }

        throw new SecurityException("Invalid caller pid=" + pid + " uid=" + uid);
    }

    /**
     * Create an application info registration.
     */
    final void updateInfo() {
        // defaultExtras is copied first, then extras overwrite equal keys, then the version code
        // and name are added.
        info = new Bundle(defaultExtras);
        info.putAll(extras);
        info.putInt("applicationVersionCode", versionCode);
        info.putString("applicationVersionName", versionName);

        // The hash input is the values joined in key-set order with no separators, so keys
        // themselves don't feed the id.
        StringBuilder sb = new StringBuilder();
        Set<String> keys = info.keySet();
        for (String key : keys) {
            sb.append(info.get(key));
        }
        String newInfoId = Md5Hasher.md5Hex(sb.toString());
        // An unchanged id sends nothing. A new id is stored, and the info packet goes out only if
        // idStore has never held it, so returning to earlier info sends nothing.
        if (!newInfoId.equals(this.infoId)) {
            this.infoId = newInfoId;
            if (idStore.putIfNew("infoid", newInfoId)) {
                ChannelElement packet = new ChannelElement("info");
                packet.setAttribute("id", generateId());
                packet.setAttribute("infoid", newInfoId);
                packet.setContent(BundleSerializer.serialize(info));
                dispatcher.sendPacket(packet);
            }
        }
    }

    /**
     * Sets the application id, the stored one first, else the one from the metadata.
     */
    final void updateAppId(Bundle metadata) {
        String appId2 = configPrefs.getString("appId", null);
        if (appId2 == null) {
            appId2 = metadata.getString("capptain:appId");
        }
        // The chosen id may be null when neither source has one, and is passed on as is.
        dispatcher.onAppIdConfigured(appId2);
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters.
     */
    static String generateId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Null passes only when rejectNull is false, as for startActivity's default activity. An empty
     * name, or one over 64 characters, throws IllegalArgumentException, so 64 characters pass and
     * 65 fail.
     */
    static void checkName(String name, String func, boolean rejectNull) {
        if (name == null) {
            if (rejectNull) {
                throw new IllegalArgumentException(func + ": name cannot be null");
            }
        } else {
            int len = name.length();
            if (len == 0) {
                throw new IllegalArgumentException(func + ": name cannot be empty");
            } else if (len > 64L) {
                throw new IllegalArgumentException(func + ": name cannot exceed " + 64L
                        + " characters");
            }
        }
    }

    /**
     * Each key must start with a letter and hold only letters, digits and underscores: "price_2"
     * passes, while "2price" and "my-key" throw. Null extras pass.
     */
    static void checkKeys(String func, Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!key.matches("^[a-zA-Z][a-zA-Z_0-9]*$")) {
                    throw new IllegalArgumentException(func + ": invalid key '" + key
                            + "', keys must match '" + "^[a-zA-Z][a-zA-Z_0-9]*$" + "'");
                }
            }
        }
    }

    @Override
    public final void logScreen(String source, Bundle extras) {
        // Starts or resumes the session and records source as the current activity.
        runApi(new StartActivityTask(this, source, extras));
    }

    @Override
    public final void start() {
        // Ends the current activity by starting the idle and end countdowns.
        runApi(new EndActivityTask(this));
    }

    /**
     * Idle fires after 1000 ms and session end after sessionTimeout, so with 10000 ms the idle
     * packet goes at 1 s and endSession at 10 s unless StartActivityTask cancels both first.
     */
    final void scheduleSessionEnd() {
        new StringBuilder().append(packageName).append(" ending session in ").append(sessionTimeout).append(" ms");
        scheduler.schedule(timeoutAlarm, sessionTimeout);
        sessionIdle = true;
        scheduler.schedule(idleAlarm, 1000L);
        logger.logDebug("Session will be idle in 1000 ms");
        logger.logDebug("Session will be ended in " + sessionTimeout + " ms");
    }

    @Override
    public final void logEvent(String source, Bundle extras) {
        // Starts a job named by source.
        runApi(new StartJobTask(this, source, extras));
    }

    @Override
    public final void setUserId(String userId) {
        // Ends the job named by userId.
        runApi(new EndJobTask(this, userId));
    }

    @Override
    public final void logPurchase(String jobId, Bundle extras) {
        // Sends a plain event named by jobId.
        runApi(new SendEventTask(this, jobId, extras));
    }

    @Override
    public final void logRevenue(String jobId, Bundle extras) {
        // Sends an event named by jobId on the current session.
        runApi(new SendSessionEventTask(this, jobId, extras));
    }


    @Override
    public final void logEventWithSource(String source, String jobId, Bundle extras) {
        // Sends an event named by source for the job named jobId.
        runApi(new SendJobEventTask(this, source, jobId, extras));
    }

    @Override
    public final void logLevel(String name, Bundle extras) {
        // Sends a plain error named by name.
        runApi(new SendErrorTask(this, name, extras));
    }

    @Override
    public final void logError(String jobId, Bundle extras) {
        // Sends an error named by jobId on the current session.
        runApi(new SendSessionErrorTask(this,jobId, extras));
    }

    /**
     * Emits an Error for a given Job
     */

    @Override
    public final void logEventForUser(String name, String emJobId, Bundle extras) {
        // Sends an error named by name for the job named emJobId.
        runApi(new SendJobErrorTask(this, name, emJobId, extras));
    }


    /**
     * Sends a {@code message} stanza.
     */
    @Override
    public final void setConfigBundle(Bundle emMessage) {
        runApi(new SendMessageTask(this, emMessage));
    }

    @Override
    public final void setUserProperty(String query, String jobId, String contentId) {
        // Passes the query, job id and content id to the dispatcher's sendToDevice.
        runApi(new SendReachTask(this, query, jobId, contentId));
    }

    @Override
    public final String getSdkVersion() {
        // Returns the instance key given to the constructor.
        return instanceKey;
    }

    @Override
    public final void updateConfig(Bundle extras) {
        // Sends extras as an app info packet.
        runApi(new AppInfoTask(this, extras));
    }

    @Override
    public final Bundle getStatus() {
        Bundle output = new Bundle();
        // The FutureTask returns output once GetInfoTask has run. get() waits for the main thread
        // to run it, and on any exception the bundle is returned as it stands.
        FutureTask task = new FutureTask(new GetInfoTask(this, output), output);
        runApi(task);

        try {
            output = (Bundle) task.get();
        } catch (Exception e) {
            new StringBuilder().append(packageName).append(".getInfo() failed");
        }
        return output;
    }

    /**
     * Registers a push token, of GCM or C2DM type.
     */

    @Override
    public final void setOptIn(String token, boolean enabled) {
        // enabled selects the GCM type, otherwise C2DM; the token then goes through
        // registerPushToken.
        registerPushToken(new CapptainNativePushToken(token, enabled ? CapptainNativePushToken.Type.GCM
                : CapptainNativePushToken.Type.C2DM));
    }

    /**
     * Sends a reach feedback.
     */

    @Override
    public final void logEventWithSourceAndParams(String name, String extras, String environment,
                                        Bundle emUserId) {
        runApi(new ReachFeedbackTask(this, name, extras, environment, emUserId));
    }

    @Override
    public final void setConfiguration(CapptainConfiguration capptainConfiguration) {
        // The configuration goes through ConfigurationTask on the main thread.
        runApi(new ConfigurationTask(this, capptainConfiguration));
    }

    @Override
    public final void registerPushToken(CapptainNativePushToken token) {
        runApi(new PushTokenTask(this, token));
    }

    @Override
    public final void handle() {
        // Called from the channel once it is unbound and flushed; ClosingState answers by closing
        // the channel.
        new StringBuilder().append("Binder ").append(packageName).append(" ").append(state).append(".onChannelUnboundAndFlushed()");
        this.state = state.onChannelUnboundAndFlushed();
    }

    public final void updateNetworkState(Bundle newExtras) {
        // New extras are stored before the event, so the state's updateInfo call hashes them.
        extras = newExtras;
        new StringBuilder().append("Binder ").append(packageName).append(" ").append(state).append(".onNetworkStateUpdated()");
        state = state.onNetworkStateUpdated();
    }

    public final void reset() {
        // Ends any session and every stored job, as a version change in open() does.
        endAllJobs();
    }


    @Override
    protected final void finalize() {
        new StringBuilder().append("finalize() ").append(this).append(" (").append(packageName).append(")");
    }

}
