package com.fenlerix.android.jump.utils;

import android.os.Bundle;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.transport.android.SimpleUriPoster;
import com.fenlerix.transport.android.SimpleUriPoster.JSONResponse;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class WSEmail {

    /**
     * Result is an enum, so documentId belongs to the single SUCCESS constant. Each success
     * overwrites it for every holder of SUCCESS, and nothing clears it.
     */
    public enum Result {

        /** Everything went fine, the document id is set */
        SUCCESS,

        /** Error mySQL **/
        ERROR_MYSQL_CONNECTION,

        /** Missing parameters **/
        ERROR_MISSING_PARAMETERS,

        /** Device is not recognize */
        ERROR_DEVICE_NOT_FOUND,

        /** Email is not recognize */
        ERROR_EMAIL_NOT_REGISTERED,

        /** Email has not been activated */
        ERROR_EMAIL_NOT_ACTIVATED,

        /** Parse the JSON returned from the Web Service raise an exception */
        ERROR_PARSE_JSON,

        /** The network did not return any result. The failure could be network or webservice **/
        ERROR_COULD_NOT_GET_RESPONSE,

        /** The response was parsed but the response code was not understood, or the document was missing */
        ERROR_UNKNOWN_CODE;

        // For SUCCESS
        public String documentId;
    }

	/**
	 * Check the e-mail registration of a device on the web server
	 *
	 * @param deviceId
     *        The device identifier
	 * @param partnerId
     *        The partner identifier
	 * @return The result of the request. 
	 */
	public static Result checkEmail(String deviceId, String partnerId) {

        Result result = Result.ERROR_COULD_NOT_GET_RESPONSE;

        IJumpTracker tracker = JumpTrackerProxy.getTracker();
        // This job is always closed by endJob below, because every Throwable is caught before that
        // call.
        tracker.startJob(IJumpTracker.JobId.CheckEmail);

        try {
            JSONObject jsonParameters = new JSONObject();
            jsonParameters.put("device_id", deviceId);
            jsonParameters.put("partner_id", partnerId);

            JSONResponse response = SimpleUriPoster.post(
                    CoyoteApplication.getInstance().getString(R.string.vendor_check_email_url),
                    jsonParameters.toString(), null);

            // Any transport status other than success maps to ERROR_COULD_NOT_GET_RESPONSE, and
            // the server code is tracked.
            if (response.statusCode != JSONResponse.StatusCode.CODE_SUCCESS) {
                // Web server not responding
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://mobile.example/service/vendor/check_email.php");
                bundle.putString("result", response.statusCode.name());
                bundle.putInt("serverCode", response.serverCode);
                tracker.jobError(IJumpTracker.JobId.CheckEmail, IJumpTracker.ErrorId.WSJSONFailure, bundle);

                result = Result.ERROR_COULD_NOT_GET_RESPONSE;
                String.format("Receive statusCode %s", response.statusCode.name());
            } else {
                // The Web Server returns a JSON
                JSONTokener jsonTokener = new JSONTokener(response.body);
                // A body that is not a JSON object fails this cast, and the Throwable handler then
                // reports ERROR_COULD_NOT_GET_RESPONSE, not ERROR_PARSE_JSON.
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                // retrieve the error code
                String errorCodeString = jsonObject.optString("error_code", null);

                // error_code may arrive as a JSON number or a string, since optString returns both
                // as text.
                if (errorCodeString != null) {

                    // convert the error code into an integer
                    int errorCode = Integer.parseInt(errorCodeString);

                    // translate the error code
                    switch (errorCode) {

                        case 0: {
                            String profile = jsonObject.optString("db_profile", null);
                            Bundle bundle = new Bundle();
                            // Code 0 alone is not a success; it also needs a non-empty db_profile.
                            if (profile == null || profile.isEmpty()) {
                                bundle.putString("url", "http://mobile.example/service/vendor/check_email.php");
                                bundle.putString("error", " Could not find db_profile ");
                                bundle.putString("deviceid", deviceId);

                                tracker.jobError(IJumpTracker.JobId.CheckEmail, IJumpTracker.ErrorId.CheckEmailMissingDocumentError, bundle);
                                // a missing document is reported as an unknown code
                                result = Result.ERROR_UNKNOWN_CODE;
                            } else {
                                result = Result.SUCCESS;
                                // Sets the shared field on the SUCCESS constant.
                                result.documentId = profile;
                                bundle.putString("document", profile);
                                tracker.jobEvent(IJumpTracker.JobId.CheckEmail, IJumpTracker.EventId.CheckEmailSuccess, bundle);
                            }
                        }
                        break;

                        // the device Id is not recognize
                        case -8: {
                            result = Result.ERROR_DEVICE_NOT_FOUND;
                        }
                        break;

                        // the email is not registered
                        case -9: {
                            result = Result.ERROR_EMAIL_NOT_REGISTERED;
                        }
                        break;

                        // email not activated
                        case -10: {
                            result = Result.ERROR_EMAIL_NOT_ACTIVATED;
                        }
                        break;

                        // there was an issue while connecting to MySQL
                        case -2: {
                            result = Result.ERROR_MYSQL_CONNECTION;
                        }
                        break;

                        // missing parameters
                        case -1: {
                            result = Result.ERROR_MISSING_PARAMETERS;
                        }
                        break;

                        // this error is not documented and should not happen
                        default: {
                            result = Result.ERROR_UNKNOWN_CODE;
                        }
                        break;
                    }

                    // Every non-zero code is tracked with its raw value, undocumented codes
                    // included; code 0 was tracked inside its own case.
                    if (errorCode != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "http://mobile.example/service/vendor/check_email.php");
                        bundle.putString("error", result.name());
                        bundle.putString("deviceid", deviceId);
                        bundle.putInt("errorCode", errorCode);
                        tracker.jobError(IJumpTracker.JobId.CheckEmail, IJumpTracker.ErrorId.WSJSONError, bundle);
                    }

                    String.format("Receive %d translated into %s", errorCode, result.name());
                } else {
                    // A response object without error_code is reported as a parse failure.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://mobile.example/service/vendor/check_email.php");
                    bundle.putString("hint", "subscribeDevice has failed finding error code ");
                    tracker.jobError(IJumpTracker.JobId.CheckEmail, IJumpTracker.ErrorId.WSJSONFailure, bundle);
                    result = Result.ERROR_PARSE_JSON;
                }

            }
        } catch (NumberFormatException e) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://mobile.example/service/vendor/check_email.php");
            bundle.putString("hint", "subscribeDevice has failed parsing error code ");
            tracker.jobError(IJumpTracker.JobId.CheckEmail, IJumpTracker.ErrorId.WSJSONFailure, bundle);
            result = Result.ERROR_PARSE_JSON;
        } catch (Throwable throwable) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://mobile.example/service/vendor/check_email.php");
            bundle.putString("hint", throwable.getClass().getCanonicalName());
            tracker.jobError(IJumpTracker.JobId.CheckEmail, IJumpTracker.ErrorId.WSJSONFailure, bundle);
            result =  Result.ERROR_COULD_NOT_GET_RESPONSE;
        }

        tracker.endJob(IJumpTracker.JobId.CheckEmail);

        return result;
    }
}
