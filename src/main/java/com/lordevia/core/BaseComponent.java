package com.lordevia.core;

/**
 * Base class of the application's long-lived components.
 */
public class BaseComponent {

    /**
     * The base holds no state; subclasses bring all of it.
     */
    public BaseComponent() {
    }
}
