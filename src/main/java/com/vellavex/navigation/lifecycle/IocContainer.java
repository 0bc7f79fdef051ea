/*
 * Holds one instance per registered component class, starts them all, and shuts them down in
 * reverse order. register creates instances through their no-argument constructors. start then
 * starts each one, and a component that calls get during its own startup causes the requested
 * component to start first. The inProgress and started tables exist only during start, to skip
 * repeats and detect cycles, while startOrder records completion order for shutdown. A static
 * instance, set once start finishes and cleared by shutdown, backs the deprecated getStatic.
 */
package com.vellavex.navigation.lifecycle;

import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.priretia.javax.microedition.util.Log;

import java.util.Hashtable;
import java.util.Map;

public class IocContainer {

    /**
     * Implementation note: deprecated singleton implementation based on private instance and static
     * accessor method.
     */
    private static IocContainer instance;

    private static ControlledExecutor platform; // executor obtained when the container starts

    /**
     * Throws IllegalStateException before start completes and after shutdown begins. Since
     * inProgress is null at those times, resolve returns the component without starting anything.
     */
    @Deprecated
    public static <T extends Component> T getStatic(Class<T> clazz) {
        Log.debug(Log.IOC_CONTAINER, "Using deprecated static IOC container instance!");
        if (instance == null)
            throw new IllegalStateException("trying to access '" + clazz.getName() + "' when IOC container not active.");
        if (Log.debugEnabled(Log.IOC_CONTAINER))
            platform.setEnabled(Log.debugEnabled(Log.IOC_CONTAINER));
        return instance.resolve(clazz);
    }

    /**
     * Keyed by the class given as clazz to register, not by the implementation, so get must use
     * that same key; registering a key twice keeps only the newer instance.
     */
    private final Hashtable<Class<? extends Component>, Component> registry = new Hashtable<Class<? extends Component>, Component>();
    private Component[] startOrder;
    private Hashtable<Class<? extends Component>, Class<? extends Component>> inProgress;
    private Hashtable<Class<? extends Component>, Class<? extends Component>> started;

    public IocContainer() {
        Log.info(Log.IOC_CONTAINER, "Created IOC container of class " + getClass().getName(), Log.fineEnabled(Log.IOC_CONTAINER));
    }

    /**
     * The implementation needs an accessible no-argument constructor; instantiation failures are
     * logged and rethrown wrapped in RuntimeException.
     */
    @SuppressWarnings("unchecked")
    protected final <T extends Component, Q extends T> void register(Class<T> clazz, Class<Q> implementation) {
        try {
            final Q newInstance = implementation.newInstance();
            registry.put(clazz, newInstance);
        } catch (InstantiationException e) {
            Log.error(Log.IOC_CONTAINER, "Trying to instantiate '" + implementation.getName() + "'", e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            Log.error(Log.IOC_CONTAINER, "Trying to instantiate '" + implementation.getName() + "'", e);
            throw new RuntimeException(e);
        }
    }

    public final void start() {
        Log.info(Log.IOC_CONTAINER, "Starting up IOC container ...");

        ControlledExecutor tmpPlatform = Platform.getApi(Dispatcher.class).createExecutor();
        platform = tmpPlatform;
        platform.shutdown();

        // One slot per registered component; the started table makes sure each component fills
        // exactly one slot.
        startOrder = new Component[registry.size()];
        inProgress = new Hashtable<Class<? extends Component>, Class<? extends Component>>();
        started = new Hashtable<Class<? extends Component>, Class<? extends Component>>();
        for (Map.Entry<Class<? extends Component>, Component> entry : registry.entrySet())
            startComponent(entry.getKey(), entry.getValue());
        // Clearing inProgress marks start as finished, so later get calls stop starting
        // components. If a startup throws, the exception leaves start before instance is set.
        inProgress = null;
        started = null;
        instance = this;
        Log.info(Log.IOC_CONTAINER, "IOC container started.");
    }

    public final void shutdown() {
        Log.info(Log.IOC_CONTAINER, "Shutting down IOC container ...");

        ControlledExecutor tmpPlatform = platform;
        tmpPlatform.shutdown();
        instance = null;
        // Index 0 holds the last component to finish startup, so dependents shut down before the
        // components they used. A failing shutdown is logged and the rest still run.
        for (int i = 0; i < startOrder.length; i++) {
            Component component = startOrder[i];
            try {
                component.shutdown();
                Log.info(Log.IOC_CONTAINER, "   shutdown() '" + component.getClass().getName() + "' OK");
            } catch (RuntimeException ex) {
                Log.error(Log.IOC_CONTAINER, "   FAILED to shutdown() '" + component.getClass().getName() + "'", ex);
            }
        }
        Log.info(Log.IOC_CONTAINER, "IOC container shut down.");
    }

    public final <T extends Component> T get(Class<T> clazz) {
        if (inProgress == null)
            Log.debug(Log.IOC_CONTAINER, "Accessing IOC container from outside for '" + clazz.getName() + "'");
        return resolve(clazz);
    }

    @SuppressWarnings("unchecked")
    private <T extends Component> T resolve(Class<T> clazz) {
        Component component = registry.get(clazz);
        if (Log.debugEnabled(Log.IOC_CONTAINER))
            Log.debug(Log.IOC_CONTAINER, "      get() '" + clazz.getName() + "'.", Log.fineEnabled(Log.IOC_CONTAINER));
        if (component == null) {
            Log.error(Log.IOC_CONTAINER, "No component of class '" + clazz.getName() + "' registered.");
            throw new IllegalArgumentException("No component of class '" + clazz.getName() + "' registered.");
        }

        // Before start, startOrder is null and any lookup fails; during start, the requested
        // component is started on demand.
        if (startOrder == null) {
            Log.error(Log.IOC_CONTAINER, "Accessing IOC container before it is started.");
            throw new IllegalStateException("Accessing IOC container before it is started.");
        } else if (inProgress != null) {
            startComponent(clazz, component);
        }
        return (T) component;
    }

    private void startComponent(Class<? extends Component> clazz, Component component) {
        // Example: A's startup calls get(B), so inProgress holds A while B starts. If B's startup
        // then calls get(A), A is found here and the cycle is rejected.
        if (inProgress.containsKey(clazz)) {
            Log.error(Log.IOC_CONTAINER, "   CYCLIC component dependency, accessing component '" + clazz.getName() + "', cycle contains "
                    + inProgress);
            throw new IllegalStateException("Cyclic access to IoC component.");
        }
        if (!started.containsKey(clazz)) {
            inProgress.put(clazz, clazz);
            try {
                Log.info(Log.IOC_CONTAINER, "   startup() '" + component.getClass().getName() + "' ...");
                component.startup(this);
                Log.info(Log.IOC_CONTAINER, "   OK startup() '" + component.getClass().getName() + "'");
            } catch (RuntimeException ex) {
                Log.error(Log.IOC_CONTAINER, "   FAILED to startup() '" + component.getClass().getName() + "'", ex);
                throw ex;
            }
            inProgress.remove(clazz);
            started.put(clazz, clazz);
            // Slots fill from the end: with three components, the first to finish goes to index 2,
            // the next to 1 and the last to 0. A component that asked for B during its startup
            // finishes after B, so it lands at a lower index.
            startOrder[startOrder.length - started.size()] = component;
        }
    }
}
