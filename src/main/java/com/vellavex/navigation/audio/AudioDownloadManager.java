/*
 * Copies the packaged audio clips of a selected audio set into the phrase cache and records the
 * set's state in an XML list saved as "meta"/"audio.xml" in the persistent store. start stores the
 * set's properties and callback, then runs an InstallTask on the default executor. That task fills
 * pending with (token, index) pairs, calls selectAudio to register the set, and enters
 * processQueue. processQueue installs one clip per call and schedules a DownloadNextTask for the
 * next, so the queue drains as a chain of executor tasks that share transactionId, properties and
 * pending. When the queue is empty and transactionId is nonzero, the set is marked paid and
 * active, the callback is notified, and reset clears the state.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.main.NavigationApp;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.store.PersistentStore;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.vellavex.resource.ResourceLoader;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.RouteIdParser;
import com.priretia.util.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * This class is responsible for installing the packaged audio files of an audio set into the phrase storage.
 */

public final class AudioDownloadManager {

    /**
     * Nonzero while an install is running, and processQueue stops as soon as it is zero.
     * InstallTask sets it to -1 when the set has no transaction id, and reset returns it to 0.
     */
    int transactionId;
    /**
     * XML element of the set being installed. Its route id and "s" attribute form the set name:
     * route id R with s="2" gives "R_2". It is null before start and after reset.
     */
    XmlElement properties;
    /**
     * Queue of two-element vectors, a String token followed by an Integer index. processQueue
     * always takes from the front.
     */
    Vector<Vector<Object>> pending;

    private InstallCallback listener;
    private final PersistentProperties settings;
    private final AudioManager2 installer;
    private final Executor executor;
    private final PhraseCache storage;

    private final boolean free;

    /**
     * Create a AudioDownloadManager.
     *
     * @param listener
     *            to be notified when all audio files are installed
     */
    public AudioDownloadManager(InstallCallback listener) {
        this.free = false;
        this.properties = null;
        this.pending = new Vector<Vector<Object>>();
        this.listener = null;
        this.executor = Platform.getApi(Dispatcher.class).defaultExecutor();
        this.settings = IocContainer.getStatic(PersistentProperties.class);
        this.installer = IocContainer.getStatic(AudioManager2.class);
        this.storage = IocContainer.getStatic(PhraseCache.class);
        // The listener given here is replaced by the one passed to start.
        this.listener = listener;
    }

    /**
     * Returns the saved list of audio sets parsed from UTF-8, or null when nothing has been saved
     * yet. Read or parse failures are logged and rethrown as RuntimeException.
     */
    public static XmlElement loadProperties() {
        PersistentStore store = Platform.getApi(PersistentStore.class);
        if (!store.exists("meta", "audio.xml")) return null;
        try {
            return XmlElement.parseString(new String(store.read("meta", "audio.xml"), "utf-8"));
        } catch (IOException ex) {
            Log.error(Log.AUDIO_CONTROLLER, "error reading audio properties", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Overwrites the saved list with the element's string form in UTF-8. Write failures are logged
     * and rethrown as RuntimeException.
     */
    static void saveProperties(XmlElement xml) {
        String str = xml.toString();
        PersistentStore conf = Platform.getApi(PersistentStore.class);
        try {
            conf.write("meta", "audio.xml", str.getBytes("utf-8"));
        } catch (IOException ex) {
            Log.error(Log.AUDIO_CONTROLLER, "error reading audio properties", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Start installing the audio files of the given audio set in the background
     */
    public final void start(XmlElement props, InstallCallback cb) {
        this.properties = props;
        this.listener = cb;
        // Installation starts on the executor thread, so start returns before any clip is
        // installed.
        this.executor.execute(new InstallTask(this, (byte) 0));
    }

    /**
     * Registers the current set in the saved list. It returns true, without saving anything, only
     * when the set is already recorded as paid and the app is not a new build; InstallTask then
     * logs a storage failure. Otherwise an existing entry keeps or supplies the transaction id, or
     * a new entry is appended, and the list is saved.
     */
    final boolean selectAudio() {
        XmlElement xml = loadProperties();
        if (xml == null) {
            // On a first install there is no saved list yet, so an empty root named "list" is
            // started.
            xml = new XmlElement("list");
        }
        Log.info(Log.AUDIO_CONTROLLER, "selected = " + this.properties);
        String name = RouteIdParser.parseRouteId(this.properties) + "_" + this.properties.getAttribute("s");
        if (xml.findChild(name) != null) {
            NavigationApp app = IocContainer.getStatic(NavigationApp.class);
            // A missing "paid" attribute counts as "false".
            if ("true".equals(xml.findChild(name).getAttributeOrDefault("paid", "false")) && !app.newBuild)
                return true;
            XmlElement match = xml.findChild(name);
            // A missing or non-numeric saved transId leaves id at 0, so the current transactionId
            // is kept. A saved nonzero value wins: transId="17" sets transactionId to 17, and both
            // the entry and properties get "17".
            int id = 0;
            try {
                id = Integer.parseInt(match.getAttribute("transId"));
            } catch (NumberFormatException ignored) {
            }
            if (id != 0) this.transactionId = id;
            match.setAttribute("transId", "" + this.transactionId);
            this.properties.setAttribute("paid", "false");
            this.properties.setAttribute("transId", "" + this.transactionId);
        } else {
            // The properties element itself is renamed to the set name and stored, so a later
            // findChild(name) on the saved list finds it.
            this.properties.name = name;
            this.properties.setAttribute("paid", "false");
            this.properties.setAttribute("language", BuildConstants.locale);
            xml.addChild(this.properties);
        }
        AudioDownloadManager.saveProperties(xml);
        return false;
    }

    /**
     * Handles at most one clip per call. It takes the front queue entry, saves that packaged clip
     * to the cache, and schedules a DownloadNextTask for the rest. When the queue is empty it
     * finalizes the install instead. The loop repeats only through continue when no token was
     * taken.
     */
    final void processQueue() {
        for (; this.transactionId != 0; ) {
            if (this.pending.size() <= 0) {
                if (this.transactionId != 0) {
                    XmlElement xml = AudioDownloadManager.loadProperties();
                    if (xml == null) {
                        throw new RuntimeException("Cannot load audio properties");
                    }
                    if (this.properties != null) {
                        // The entry saved by selectAudio becomes the list's active set and is
                        // marked paid both in the saved list and in properties.
                        String name = RouteIdParser.parseRouteId(this.properties) + "_" + this.properties.getAttribute("s");
                        xml.setAttribute("active", name);
                        xml.findChild(name).setAttribute("paid", "true");
                        this.properties.setAttribute("paid", "true");
                        AudioDownloadManager.saveProperties(xml);
                        // The text is built only for the log line. An attribute "d" adds the set's
                        // name, and a disabled "audio.tts" setting appends the TTS suffix.
                        String text = "";
                        if (this.properties.hasAttribute("d")) {
                            text = "SET_AU_DL_INSTALLED_NAME:" + this.properties.getAttribute("d");
                        } else {
                            text = "SET_AU_DL_INSTALLED";
                        }
                        if (!this.settings.getBoolean("audio.tts", true)) {
                            text += "SET_AU_DL_INSTALLED_TTS";
                        }
                        Log.info(Log.AUDIO_CONTROLLER, "audioFilesDownloaded " + text);
                        this.listener.onComplete();
                        this.installer.onAudioSetChanged();
                    }
                    // reset runs even when properties is null, which sets transactionId to 0 and
                    // so ends the loop for any later call.
                    this.reset();
                }
                return;
            }
            String token = null;
            Integer index = null;
            if (this.pending.size() > 0) {
                Vector<Object> v = this.pending.elementAt(0);
                this.pending.removeElementAt(0);
                token = (String) v.elementAt(0);
                index = (Integer) v.elementAt(1);
                // The key is the set name, an underscore and the token, plus the index when it is
                // nonzero. With set "R_2" and token "turn", index 0 gives "R_2_turn" and index 3
                // gives "R_2_turn3". An existing snippet is only logged here and is overwritten
                // below.
                String key = RouteIdParser.parseRouteId(this.properties) + "_" + this.properties.getAttribute("s") + "_" + token;
                if (index.intValue() != 0) {
                    key = key + index.intValue();
                }
                if (!this.storage.snippetExists(key)) {
                    if (Log.debugEnabled(Log.AUDIO_CONTROLLER)) {
                        Log.debug(Log.AUDIO_CONTROLLER, "Audio " + token + " does not exist yet. Creating it.");
                    }
                } else {
                    if (Log.debugEnabled(Log.AUDIO_CONTROLLER)) {
                        Log.debug(Log.AUDIO_CONTROLLER, "Audio " + token + " already exists.");
                    }
                    Log.debug(Log.AUDIO_CONTROLLER, "Audio is from file, so replace it.");
                }
            }
            if (token == null) {
                continue;
            }
            byte[] one;
            // The path uses the build's audio format in lower case: token "turn" with format "MP3"
            // gives "/audio/turn.mp3".
            String file = "/audio/" + token + "." + BuildConstants.audioFormat.toLowerCase();
            if (Log.infoEnabled(Log.AUDIO_CONTROLLER)) {
                Log.info(Log.AUDIO_CONTROLLER, "load packaged audio file '" + file + "'.");
            }
            InputStream in = ResourceLoader.loadResource(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A missing resource gives an empty byte array, and a read error keeps whatever bytes
            // were read before it. Both results are still saved below.
            if (in != null) {
                byte buf[] = new byte[4000];
                try {
                    int read = in.read(buf);
                    for (; read != -1; ) {
                        out.write(buf, 0, read);
                        read = in.read(buf);
                    }
                    in.close();
                } catch (IOException e) {
                    Log.error(Log.AUDIO_CONTROLLER, "Error loading packaged audio '" + file + "'", e);
                }
                one = out.toByteArray();
            } else {
                Log.error(Log.AUDIO_CONTROLLER, "Cannot find packaged audio '" + file + "'");
                one = new byte[0];
            }
            long len = one.length;
            int idx = index.intValue();
            if (Log.debugEnabled(Log.AUDIO_CONTROLLER)) {
                Log.debug(Log.AUDIO_CONTROLLER, "downloaded " + token + ": " + len + " bytes");
            }
            // Saving is skipped if the install was reset meanwhile. A successful save schedules
            // the next clip. A failed save notifies the callback and resets, which drops the
            // remaining queue without marking the set paid.
            if (this.transactionId != 0) {
                String key = RouteIdParser.parseRouteId(this.properties) + "_" + this.properties.getAttribute("s") + "_" + token;
                if (idx > 0) {
                    key = key + idx;
                }
                try {
                    if (Log.debugEnabled(Log.AUDIO_CONTROLLER)) {
                        Log.debug(Log.AUDIO_CONTROLLER, "saving audio " + key + " hash " + new String(one).hashCode());
                    }
                    this.storage.saveSnippet(one, key);
                    this.executor.execute(new DownloadNextTask(this, (byte) 0));
                } catch (IOException ex) {
                    Log.error(Log.AUDIO_CONTROLLER, "error saving file '" + key + "'", ex);
                    this.listener.onComplete();
                    this.reset();
                }
            }
            return;
        }
    }

    /**
     * Clears the install state so that processQueue exits. A new pending vector is assigned rather
     * than the old one being cleared.
     */
    private void reset() {
        this.transactionId = 0;
        this.properties = null;
        this.pending = new Vector<Vector<Object>>();
    }

}
