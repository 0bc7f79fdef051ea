/*
 * Empty interface; implementing it requires no methods.
 */
package com.dorvarix.common;

public interface UpdateListener
{
}
