/*
 * Receives the outcome of an HttpUtil request, either the parsed reply with its result code or an
 * error code.
 */
package app.device;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(int resultCode, JSONObject response);

    //error: -1,request body not created;0,network failure;2,response unreadable or not json;
    void onError(int error);
}
