/*
 * SSL socket factory for the Apache HTTP client that hands socket creation to its own TLS context
 * instead of the superclass's.
 */
package com.dorvarix.sevices;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory{
	/**
	 * Created in a field initializer, which runs after super returns; a missing TLS provider
	 * surfaces as the constructor's NoSuchAlgorithmException.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Null trust managers make the context use the platform's default trust store
        sslContext.init(null, null, null);
    }

    /**
     * Layers TLS over an already connected socket; autoClose says whether closing the TLS socket
     * also closes that socket.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
