/*
 * Result pair for ETA retrieval: success delivers a list of GuidanceGetEtaResponse entries, and
 * failure delivers a single GuidanceError.
 */
package com.fenlerix.library.common.listener.guidance;

import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;

import java.util.List;

public interface GuidanceGetEtaListener {
    void onGetEta(List<GuidanceGetEtaResponse> guidanceGetEtaResponse);
    void onGetEtaError(GuidanceError guidanceError);
}
