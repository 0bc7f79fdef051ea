package com.vellavex.route;

/** Units of the distances in route requests and prompts. */
public enum Units {
    METRIC, IMPERIAL
}
