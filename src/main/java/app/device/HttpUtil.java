/*
 * Sends asynchronous HTTP requests with OkHttp: postJson posts a JSON string and get fetches a
 * URL. Both parse the reply body as JSON and pass its integer "result_code" to the ResultCallback.
 * Failures are reported through onError: 0 for a network failure, 2 for a reply that can't be read
 * or parsed, -1 when no POST body was built. Callbacks run on OkHttp's background thread, so
 * callers that touch the UI must switch threads themselves.
 */
package app.device;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    public static final String TAG = "HttpUtil";

    public static void postJson(final String url, final String json, final ResultCallback callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        if (requestBody == null) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // A new client is built for every request, with connect and read limits of 10 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure:Network not connected");
                if (callback != null) {
                    callback.onError(0);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is parsed whatever the HTTP status, so an error status with a JSON
                    // body still reaches onResult. A body lacking an integer "result_code" throws
                    // JSONException and is reported as error 2.
                    String responseBody = response.body().string();
                    Log.e(TAG, "onResponse:" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (callback != null) {
                        callback.onResult(jsonObject.getInt("result_code"), jsonObject);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(2);
                    }
                }
            }
        });
    }

    public static void get(String url, final ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // Uses OkHttp's default timeouts, not the explicit ones set in postJson.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(0);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    Log.e(TAG, "onResponse:" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (callback != null) {
                        callback.onResult(jsonObject.getInt("result_code"), jsonObject);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(2);
                    }
                }
            }
        });
    }
}
