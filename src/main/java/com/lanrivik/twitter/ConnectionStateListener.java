package com.lanrivik.twitter;

/**
 * Listener for changes in Twitter authorization
 * 
 */
public interface ConnectionStateListener {
}
