/*
 * Logs each OkHttp exchange: the request URL, connection and headers, then form fields or
 * multipart media types, then the response code, headers, elapsed time and pretty-printed JSON
 * body. intercept holds this instance's lock for the whole exchange and reads the response body
 * fully. It then returns a rebuilt response carrying the same bytes, so callers further down still
 * get a readable body.
 */
package com.telvivo.anxincircle.android.retrofit;

import com.telvivo.anxincircle.android.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {

    private final static String TAG = LoggingInterceptor.class.getSimpleName();
    private final static int JSON_INDENT = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The lock covers the network wait inside proceed too, so requests through one interceptor
        // instance run one at a time and their log blocks never interleave.
        synchronized (this) {
            Request request = chain.request();
            long t1 = System.nanoTime();
            LogUtil.LogW(TAG, String.format(Locale.getDefault(), "Sending request %s on %s%n%s%n%n",
                    request.url(), chain.connection(), request.headers()));

            RequestBody requestBody = request.body();
            if (requestBody instanceof FormBody) {
                FormBody formBody = (FormBody) requestBody;
                for (int i = 0; i < formBody.size(); i++) {
                    LogUtil.LogW(TAG, "key=" + formBody.name(i) + ",value=" + formBody.value(i) + "\n");
                }
            } else if (requestBody instanceof MultipartBody) {
                // Multipart parts log only their media type, never their content; a text part from
                // createPartFromString, for example, logs mediaType=multipart,form-data.
                List<MultipartBody.Part> partList = ((MultipartBody) requestBody).parts();
                for (MultipartBody.Part part : partList) {
                    RequestBody p_body = part.body();
                    MediaType mediaType = p_body.contentType();
                    LogUtil.LogW(TAG, "mediaType=" + (mediaType == null ? "null" : (mediaType.type() + "," + mediaType.subtype())));
                }
            }
            System.out.print("\n");
            LogUtil.LogW(TAG, "-----------------------------DIVIDER---------------------------");
            System.out.print("\n");

            Response response = chain.proceed(request);

            // 响应体只能读取一次，读取后以原字节重新包装返回
            ResponseBody responseBody = response.body();
            // bytes() consumes the body, so a new body built from the same bytes must be returned
            // in its place.
            byte[] bodyBytes = responseBody.bytes();
            // The log text is always decoded as UTF-8, whatever charset the content type names;
            // the bytes handed back are untouched.
            String bodyStr = new String(bodyBytes, Charset.forName("UTF-8"));
            String resultStr = getJsonString(bodyStr);
            long t2 = System.nanoTime();
            // Elapsed time divides the nanosecond difference by 1e6, so 12,500,000 ns logs as
            // 12.5ms.
            LogUtil.LogW(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s%n%s%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.code(), response.headers(), resultStr));
            // The caller receives the original bytes with the original content type; only the log
            // shows the reindented text.
            ResponseBody copy = ResponseBody.create(responseBody.contentType(), bodyBytes);
            return response.newBuilder().body(copy).build();
        }
    }

    /**
     * Re-indents text beginning with { or [ as a JSON object or array with a 3-space indent.
     * Anything else, or JSON that fails to parse, is returned unchanged.
     */
    private static String getJsonString(String msg) {
        String message;
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(JSON_INDENT);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(JSON_INDENT);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }
        return message;
    }
}
