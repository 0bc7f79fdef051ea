package com.vellavex.guidance;

import android.content.Context;

import com.vellavex.navigation.lifecycle.ContainerProvider;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.main.ServiceBindings;
import com.vellavex.navigation.platform.PlatformApi;
import com.vellavex.navigation.platform.android.AndroidPlatform;

/**
 * The GuidanceApi on Android: the platform is the AndroidPlatform of the app's context, the
 * components come from the ServiceBindings container.
 */
public class AndroidGuidanceApi extends GuidanceApi {

    private final Context context;

    public AndroidGuidanceApi(Context context) {
        // Each getContainer call builds a new ServiceBindings.
        super(new ContainerProvider() {
            @Override public IocContainer getContainer() {
                return new ServiceBindings();
            }
        });
        // The application context is kept so that an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    @Override
    protected PlatformApi createPlatformApi() {
        return new AndroidPlatform(context, config);
    }
}
