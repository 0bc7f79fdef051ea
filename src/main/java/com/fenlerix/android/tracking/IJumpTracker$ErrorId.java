package com.fenlerix.android.tracking;

/**
 * Error identifiers sent with trackError and jobError.
 */
public enum IJumpTracker$ErrorId {
    NewGetEta,
    GetEtaTimeout,
    GetEtaError,
    NewGetAlternative,
    GetAlternativeTimeout,
    GetAlternativeError,
    NewGetRoute,
    GetRouteTimeout,
    GetRouteError,
    GuidanceAPIError,
    DDSManyRouteRequests,
    CurrentRouteError,
    WSJSONError,
    WSJSONFailure,
    CBError,
    CBMissingDocumentError,
    JSONParseError,
    JSONUTF8Error,
    ProfileParseError,
    ThemeInstallError,
    CheckEmailMissingDocumentError;
}
