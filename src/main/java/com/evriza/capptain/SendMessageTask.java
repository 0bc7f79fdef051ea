/*
 * Builds a message stanza from a bundle, using "to", "id", "subject", "thread", "body", "type" and
 * an "extensions" bundle of XML strings, and hands it to the dispatcher. Only "to" is required; a
 * bundle without it throws IllegalArgumentException.
 */
package com.evriza.capptain;

import android.os.Bundle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

final class SendMessageTask implements Runnable {

    final SessionBinder binder;
    final Bundle data;

    SendMessageTask(SessionBinder binder, Bundle bundle) {
        this.binder = binder;
        this.data = bundle;
    }

    @Override
    public final void run() {
        if (!data.containsKey("to")) {
            throw new IllegalArgumentException("sendMessage: missing 'to' parameter");
        }
        MessageStanza message = new MessageStanza(data.getString("to"));
        message.setId(data.getString("id"));
        message.setSubject(data.getString("subject"));
        message.setThread(data.getString("thread"));
        message.setBody(data.getString("body"));
        // A type that fromString rejects with a RuntimeException is ignored, and the message is
        // still sent without a type set by this call.
        try {
            message.setType(MessageStanza.MessageType.fromString(data.getString("type")));
        } catch (RuntimeException exception) {
        }
        Bundle bundle = data.getBundle("extensions");
        if (bundle != null) {
            // Each extension value is parsed as XML. A parse or read failure becomes
            // IllegalArgumentException, so the message is not sent.
            for (String key : bundle.keySet()) {
                try {
                    message.addExtension(new XmlExtension(bundle.getString(key)));
                } catch (XmlPullParserException exception1) {
                    throw new IllegalArgumentException(exception1);
                } catch (IOException exception1) {
                    throw new IllegalArgumentException(exception1);
                }
            }
        }
        binder.dispatcher.sendMessage(message);
    }
}
