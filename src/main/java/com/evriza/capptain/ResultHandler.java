/*
 * Callback interface whose single method, handle, takes no arguments and returns nothing.
 */
package com.evriza.capptain;

public interface ResultHandler {
  void handle();
}
