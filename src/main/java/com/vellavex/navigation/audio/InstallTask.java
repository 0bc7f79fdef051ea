/*
 * Prepares an install and starts it on the executor. It builds the owner's pending queue from the
 * keyword table, resolves the transaction id, lets selectAudio register the set, then calls
 * processQueue directly. The first clip is therefore installed on this task's thread, and later
 * clips in DownloadNextTask runs.
 */
package com.vellavex.navigation.audio;

import com.priretia.javax.microedition.util.Log;
import com.priretia.navigation.voice.prompts.ActivityLauncher;
import com.priretia.routing.model.RouteIdParser;
import com.priretia.util.XmlElement;

import java.util.Vector;

final class InstallTask implements Runnable {

    final AudioDownloadManager owner;

    private InstallTask(AudioDownloadManager owner) {
        this.owner = owner;
    }

    InstallTask(AudioDownloadManager owner, byte tag) {
        this(owner);
    }

    // records the transaction id in the saved audio properties when none was set before, then starts processing the queue
    private static void updateTransactionId(AudioDownloadManager downloader, final int transactionId) {
        // The saved entry is updated only when no id was set before: owner id 0 with argument -1
        // saves transId="-1". The owner's id is then set in every case, and because it is nonzero,
        // processQueue runs.
        if (downloader.transactionId == 0) {
            XmlElement xml = AudioDownloadManager.loadProperties();
            if (xml != null && downloader.properties != null) {
                String name = RouteIdParser.parseRouteId(downloader.properties) + "_" + downloader.properties.getAttribute("s");
                XmlElement match = xml.findChild(name);
                if (match != null) {
                    match.setAttribute("transId", String.valueOf(transactionId));
                    downloader.properties.setAttribute("transId", String.valueOf(transactionId));
                    AudioDownloadManager.saveProperties(xml);
                }
            }
        }
        downloader.transactionId = transactionId;
        downloader.processQueue();
    }

    @Override
    public final void run() {
        block5: try {
            // Without properties there is no set to install, so nothing happens.
            if (this.owner.properties == null) {
                break block5;
            }
            this.owner.transactionId = 0;
            AudioDownloadManager downloader = this.owner;
            final XmlElement xml = this.owner.properties;
            Vector<Vector<Object>> tasks = new Vector<Vector<Object>>();
            for (int i = 0; i < ActivityLauncher.keywords.length; ++i) {
                String key = ActivityLauncher.keywords[i];
                String lbl = (String) ActivityLauncher.keywordMap.get(key);
                // Each keyword with a mapped label adds cnt queue entries with indexes 0 to cnt-1,
                // where cnt comes from the set's attribute of that label and defaults to 1. A
                // value of "3" queues (key,0), (key,1) and (key,2). Unmapped keywords are skipped.
                // A non-numeric value throws NumberFormatException, which is caught below.
                int cnt = lbl == null ? 0 : Integer.parseInt(xml.getAttributeOrDefault(lbl, "1"));
                if (cnt == 0) continue;
                for (int n = 0; n < cnt; ++n) {
                    Vector<Object> v = new Vector<Object>();
                    v.addElement(key);
                    v.addElement(new Integer(n));
                    tasks.addElement(v);
                }
            }
            downloader.pending = tasks;
            // This id can still be replaced by selectAudio from the saved list.
            if (this.owner.properties.hasAttribute("transId")) {
                this.owner.transactionId = Integer.parseInt(this.owner.properties.getAttribute("transId"));
            } else {
                this.owner.transactionId = 0;
            }
            if (this.owner.selectAudio()) {
                Log.error(Log.AUDIO_CONTROLLER, "audioStorageFailed");
            } else if (this.owner.transactionId == 0 || this.owner.transactionId == -1) {
                InstallTask.updateTransactionId(this.owner, -1);
            } else {
                InstallTask.updateTransactionId(this.owner, this.owner.transactionId);
            }
        } catch (RuntimeException e) {
            Log.error(Log.AUDIO_CONTROLLER, "RUN_TYPE_INSTALL", e);
        }
    }

}
