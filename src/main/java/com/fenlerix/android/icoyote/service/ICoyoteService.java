package com.fenlerix.android.icoyote.service;

import com.fenlerix.android.n3.service.N3Service;

/**
 * The background service that ICoyoteNewApplication starts: the N3 service with its startup
 * state machine.
 */
public class ICoyoteService extends N3Service {
}
