/*
 * Entry point for guidance commands. startup fetches the credential store, persistent properties
 * and request manager holder from the container, which starts them first, and then builds the
 * single requester. Authenticated and anonymous commands both go through that requester, so they
 * share its cookie and first-login state.
 */
package com.vellavex.navigation.guidance2;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.login.CredentialStore;
import com.vellavex.navigation.login.Credentials;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.priretia.routing.model.RouteResult;

public class GuidanceService implements Component {

    public GuidanceHttpRequester guidanceRequester;

    private CredentialStore loginService;

    public final void startup(IocContainer container) {
        loginService = container.get(CredentialStore.class);
        PersistentProperties persistentProperties = container.get(PersistentProperties.class);
        GuidanceRequestManager requestManagerHolder = container.get(GuidanceRequestManager.class);
        guidanceRequester = new GuidanceHttpRequester(persistentProperties, requestManagerHolder);
    }

    public final void shutdown() {
    }

    public final void executeAuthenticated(RouteResult command) {
        Credentials loginParams = loginService.load();
        // The assert only runs with assertions enabled; otherwise incomplete credentials go on to
        // createToken.
        assert loginParams.complete;

        execute(loginParams, command);
    }

    public final void executeAnonymous(RouteResult command) {
        // Both arguments are the same fixed string, and nothing is read from the credential store.
        Credentials loginParams = new Credentials("!anonymous", "!anonymous");
        execute(loginParams, command);
    }

    private void execute(Credentials loginParams, RouteResult command) {
        guidanceRequester.execute(loginParams, command);
    }
}
