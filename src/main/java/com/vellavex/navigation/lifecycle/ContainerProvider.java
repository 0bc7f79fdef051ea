package com.vellavex.navigation.lifecycle;

/**
 * Supplies the IOC container.
 */
public interface ContainerProvider {
    /**
     * Returns the container that supplies the components.
     */
    public IocContainer getContainer();
}
