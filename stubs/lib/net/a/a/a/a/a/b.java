package net.a.a.a.a.a;

/**
 * Stands in for the logger type of the unknown protocol-message library (held by
 * ServerMessageData, never called).
 */
public interface b {
}
