/*
 * Checked exception carrying no fields or message of its own, so callers must catch or declare it.
 */
package com.fenlerix.library.common.exception;

public class PlayNoSoundException extends Exception {
}
