package com.vellavex.guidance;

/** A route as the guidance listeners see it. */
public interface GuidanceRoute {
}
