package com.fenlerix.android.jump.utils;

import android.os.Build;
import android.os.Bundle;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.transport.android.SimpleUriPoster;
import com.fenlerix.transport.android.SimpleUriPoster.JSONResponse;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helper to call the subscriber web service. That call subscribes a user by
 * linking the user ID and the device serial number.
 *
 */
public final class WSManufacturer {

    /**
     * Each constant corresponds to one numeric error_code in the switch below; codes not listed
     * there become ERROR_UNKNOWN_CODE.
     */
    public enum Result {
        /** Everything went fine */
        SUCCESS,

        /** The eligibility was not checked */
        ERROR_ELIGIBILITY_NOT_CHECKED,

        /** The user ID is already present in the DataBase */
        ERROR_OFFER_ALREADY_ADDED,

        /** Something wrong happened while querying the database */
        ERROR_MYSQL_QUERY,

        /** The offer has expired */
        ERROR_OFFER_EXPIRED,

        /** The offer is over */
        ERROR_OFFER_OVER,

        /** The phone is not eligible */
        ERROR_PHONE_NOT_ELIGIBLE,

        /** Error mySQL **/
        ERROR_MYSQL_CONNECTION,

        /** Missing parameters **/
        ERROR_MISSING_PARAMETERS,

        /** Parse the JSON returned from the Web Service raise an exception */
        ERROR_PARSE_JSON,

        /** The network did not return any result. The failure could be network or webservice */
        ERROR_COULD_NOT_GET_RESPONSE,

        /** The response was parsed but the response code was not understood. This should never happen */
        ERROR_UNKNOWN_CODE;
    }

    /**
     * Register the device
     *
     * @param userId
     *        The user ID that needs to be registered
     * @param serialNumber
     *        The serial number of the device
     * @param partnerCode
     *        The Partner code
     * @return The result of the request.
     */
    public static Result subscribeDevice(String userId, String serialNumber, String partnerCode) {

        Result result = Result.ERROR_COULD_NOT_GET_RESPONSE;

        IJumpTracker tracker = JumpTrackerProxy.getTracker();
        // This job is always closed by endJob below, because every Throwable is caught before that
        // call.
        tracker.startJob(IJumpTracker.JobId.SubscribeDevice);

        try {
            JSONObject jsonParameters = new JSONObject();
            jsonParameters.put("serial", serialNumber);
            jsonParameters.put("partner_id", partnerCode);
            jsonParameters.put("coyote_id", userId);
            // The device manufacturer and model from Build are sent along with the identifiers.
            jsonParameters.put("manufacturer", Build.MANUFACTURER);
            jsonParameters.put("model", Build.MODEL);

            JSONResponse response = SimpleUriPoster.post(
                    CoyoteApplication.getInstance().getString(R.string.vendor_subscribe_device_url),
                    jsonParameters.toString(), null);

            // Any transport status other than success maps to ERROR_COULD_NOT_GET_RESPONSE, and
            // the server code is tracked.
            if (response.statusCode != JSONResponse.StatusCode.CODE_SUCCESS) {
                // the web server failed
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://mobile.example/service/vendor/subscribe_device.php");
                bundle.putString("result", response.statusCode.name());
                bundle.putInt("serverCode", response.serverCode);
                tracker.jobError(IJumpTracker.JobId.SubscribeDevice, IJumpTracker.ErrorId.WSJSONFailure, bundle);

                result = Result.ERROR_COULD_NOT_GET_RESPONSE;
                String.format("Receive statusCode %s", response.statusCode.name());
            } else {
                // parse the result into a JSON object
                JSONTokener jsonTokener = new JSONTokener(response.body);
                // A body that is not a JSON object fails this cast and ends in the Throwable
                // handler as ERROR_COULD_NOT_GET_RESPONSE.
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                // retrieve the error code
                String errorCodeString = jsonObject.optString("error_code", null);

                // error_code may arrive as a JSON number or a string, since optString returns both
                // as text.
                if (errorCodeString != null) {

                    // convert the error code into an integer
                    int code = Integer.parseInt(errorCodeString);

                    // translate the error code
                    switch (code) {
                        case 0: {
                            result = Result.SUCCESS;
                            // Success is tracked here with no bundle, so the non-zero branch below
                            // skips it.
                            tracker.jobEvent(IJumpTracker.JobId.SubscribeDevice, IJumpTracker.EventId.SubscribeDeviceSuccess, null);
                        }
                        break;

                        case -1: {
                            result = Result.ERROR_MISSING_PARAMETERS;
                        }
                        break;
                        case -2: {
                            result = Result.ERROR_MYSQL_CONNECTION;
                        }
                        break;
                        case -3: {
                            result = Result.ERROR_PHONE_NOT_ELIGIBLE;
                        }
                        break;
                        case -4: {
                            result = Result.ERROR_OFFER_EXPIRED;
                        }
                        break;
                        case -5: {
                            result = Result.ERROR_MYSQL_QUERY;
                        }
                        break;
                        case -6: {
                            result = Result.ERROR_OFFER_ALREADY_ADDED;
                        }
                        break;
                        case -7: {
                            result = Result.ERROR_ELIGIBILITY_NOT_CHECKED;
                        }
                        break;
                        // The server codes map as -1..-7 and -11; -8, -9 and -10 are not mapped
                        // here and fall to the default.
                        case -11: {
                            result = Result.ERROR_OFFER_OVER;
                        }
                        break;

                        // this error is not documented and should not happen
                        default: {
                            result = Result.ERROR_UNKNOWN_CODE;
                        }
                        break;
                    }

                    // Every non-zero code is tracked with its raw value, undocumented codes
                    // included.
                    if (code != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "http://mobile.example/service/vendor/subscribe_device.php");
                        bundle.putString("error", result.name());
                        // The serial number is tracked under the "deviceid" key.
                        bundle.putString("deviceid", serialNumber);
                        bundle.putInt("errorCode", code);
                        tracker.jobError(IJumpTracker.JobId.SubscribeDevice, IJumpTracker.ErrorId.WSJSONError, bundle);
                    }

                    String.format("Receive %d translated into %s", code, result.name());
                } else {
                    // A response object without error_code is reported as a parse failure.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://mobile.example/service/vendor/subscribe_device.php");
                    bundle.putString("hint", "subscribeDevice has failed finding error code ");
                    tracker.jobError(IJumpTracker.JobId.SubscribeDevice, IJumpTracker.ErrorId.WSJSONFailure, bundle);
                    result = Result.ERROR_PARSE_JSON;
                }
            }
        } catch (NumberFormatException e) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://mobile.example/service/vendor/subscribe_device.php");
            bundle.putString("hint", "subscribeDevice has failed parsing error code ");
            tracker.jobError(IJumpTracker.JobId.SubscribeDevice, IJumpTracker.ErrorId.WSJSONFailure, bundle);
            result = Result.ERROR_PARSE_JSON;
        } catch (Throwable throwable) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://mobile.example/service/vendor/subscribe_device.php");
            bundle.putString("hint", throwable.getClass().getCanonicalName());
            tracker.jobError(IJumpTracker.JobId.SubscribeDevice, IJumpTracker.ErrorId.WSJSONFailure, bundle);
            result = Result.ERROR_COULD_NOT_GET_RESPONSE;
        }

        tracker.endJob(IJumpTracker.JobId.SubscribeDevice);

        return result;
    }
}
