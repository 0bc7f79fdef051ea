/*
 * Implements Digester with java.security.MessageDigest: a fresh instance per call hashes the whole
 * array at once, and an unknown algorithm name becomes an unchecked RuntimeException that names
 * it.
 */
package com.lordevia.service.android;

import com.lordevia.service.Digester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigestDigester implements Digester {
    @Override
    public final byte[] digest(final String aName, final byte[] aData) {
        byte[] digest = null;
        try {
            final MessageDigest messageDigest = MessageDigest
                    .getInstance(aName);
            messageDigest.update(aData);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException anException) {
            throw new RuntimeException("Algorithm " + aName + " unsupported.");
        }
        return digest;
    }
}
