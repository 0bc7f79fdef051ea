/*
 * Declares the container's type bindings in an instance initializer, which runs during
 * construction of each ServiceBindings, right after the IocContainer constructor. Each call pairs
 * a key class with an implementation class. Of the 24 calls, 22 bind a class to itself, while
 * VoiceRenderer and RouteCalculator map to IspeechRenderer and OnboardRouteCalculator.
 */
package com.vellavex.navigation.main;

import com.vellavex.diagnostics.BatteryMonitor;
import com.vellavex.diagnostics.ConnectivityMonitor;
import com.vellavex.memory.MemoryMonitor;
import com.vellavex.navigation.audio.AudioEntitlement;
import com.vellavex.navigation.audio.AudioManager2;
import com.vellavex.navigation.audio.AudioPlayer;
import com.vellavex.navigation.audio.AudioPlayer2;
import com.vellavex.navigation.audio.AudioSourceFactory;
import com.vellavex.navigation.audio.PhraseCache;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.guidance.GpsPositionProvider;
import com.vellavex.navigation.guidance.GuidanceComponent;
import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.guidance2.GuidanceRequestManager;
import com.vellavex.navigation.guidance2.GuidanceService;
import com.vellavex.navigation.guidance2.NullComponent;
import com.vellavex.navigation.noop.NoOpListener;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.login.CredentialStore;
import com.vellavex.navigation.login.LoginManager;
import com.vellavex.navigation.route.ClientRouting;
import com.vellavex.navigation.route.OnboardRouteCalculator;
import com.vellavex.navigation.route.RouteCalculator;
import com.vellavex.navigation.setup.SetupWizard;
import com.vellavex.navigation.tts.IspeechRenderer;
import com.vellavex.navigation.tts.VoiceRenderer;

public class ServiceBindings extends IocContainer {
    {
        // NavigationApp.startup looks up PersistentProperties, GpsPositionProvider, GuidanceModel,
        // ClientRouting, SetupWizard, GuidanceComponent and GuidanceRequestManager by class, and
        // every one of them is registered in this block.
        register(PersistentProperties.class, PersistentProperties.class);

        register(ClientRouting.class, ClientRouting.class);
        register(AudioPlayer.class, AudioPlayer.class);
        register(GuidanceModel.class, GuidanceModel.class);

        register(GpsPositionProvider.class, GpsPositionProvider.class);
        register(NoOpListener.class, NoOpListener.class);
        // NavigationApp itself is registered here too, alongside the services its startup method
        // reads.
        register(NavigationApp.class, NavigationApp.class);
        register(AudioManager2.class, AudioManager2.class);
        register(AudioPlayer2.class, AudioPlayer2.class);

        register(AudioSourceFactory.class, AudioSourceFactory.class);

        register(GuidanceComponent.class, GuidanceComponent.class);
        register(NullComponent.class, NullComponent.class);
        register(GuidanceService.class, GuidanceService.class);
        register(LoginManager.class, LoginManager.class);
        register(AudioEntitlement.class, AudioEntitlement.class);

        register(CredentialStore.class, CredentialStore.class);
        register(SetupWizard.class, SetupWizard.class);

        register(PhraseCache.class, PhraseCache.class);

        register(MemoryMonitor.class, MemoryMonitor.class);
        register(BatteryMonitor.class, BatteryMonitor.class);
        register(ConnectivityMonitor.class, ConnectivityMonitor.class);

        register(GuidanceRequestManager.class, GuidanceRequestManager.class);

        // These lookups are keyed on VoiceRenderer and RouteCalculator, so callers ask for those
        // types without naming IspeechRenderer or OnboardRouteCalculator.
        register(VoiceRenderer.class, IspeechRenderer.class);
        register(RouteCalculator.class, OnboardRouteCalculator.class);
    }
}
