/*
 * Callbacks through which DataRequestAsyncTask reports success, server failure, parse or
 * connection errors and network failure.
 */
package eco.app.courtlib.v2.common;

import org.json.JSONObject;

public interface HttpListener{
    void onSuccess(JSONObject jsonObj);
    void onFail(String message);
    void onError(String message);
    void onNetworkError();
}
