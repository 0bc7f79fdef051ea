package com.vellavex.guidance;

/** Observer of a guidance snapshot. */
public interface GuidanceObserver {
}
