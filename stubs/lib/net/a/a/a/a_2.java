package net.a.a.a;

/**
 * Stands in for the base class of the unknown protocol-message library that
 * com.fenlerix.protocol.message.ServerMessageData extends; nothing of it is called.
 */
public abstract class a_2 {
}
