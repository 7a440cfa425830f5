/*
 * Builds one shared Retrofit lazily, under the class lock, on the first createService call. It
 * uses OkHttp logging and key interceptors, a Gson converter from Gsons.get(), and callbacks
 * posted to the main looper. Later calls reuse it and only create new service proxies.
 * KeyInterceptor reads a copy of each successful reply as ApiResponseBody; when isOk() is false it
 * rewrites the status to 400, so Retrofit treats the call as failed.
 */
package com.telvivo.anxincircle.android.retrofit;

import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.utils.Gsons;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit on F.BASE_URL. A body whose key ApiResponseBody.isOk() refuses reaches the caller
 * as a failed response (HTTP 400) whose message() is the body's message.
 */
public class ServiceUtil {

    private static Retrofit retrofit;

    /**
     * synchronized makes the null check and the build one step, so two threads calling first at
     * the same time still get a single Retrofit.
     */
    public static synchronized <T> T createService(Class<T> serviceClass) {
        if (retrofit == null) {
            // Interceptors run in the order added. LoggingInterceptor sees the request first and
            // receives the reply after KeyInterceptor has rewritten it.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor())
                    .addInterceptor(new KeyInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(F.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(Gsons.get()))
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
        }
        return retrofit.create(serviceClass);
    }

    /** Callbacks run on the main thread, as Retrofit does on Android. */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    private static class KeyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            // Non-2xx replies pass through untouched and keep their own code and message.
            if (!response.isSuccessful()) return response;
            ApiResponseBody body;
            try {
                // peekBody copies the bytes without consuming the real body, so the converter can
                // still read it. Long.MAX_VALUE puts no limit on the copy.
                body = Gsons.get().fromJson(response.peekBody(Long.MAX_VALUE).string(), ApiResponseBody.class);
            } catch (RuntimeException e) {
                return response;
            }
            // An empty body parses to null and also passes unchanged.
            if (body == null || body.isOk()) return response;
            String message = body.getMessage() != null ? body.getMessage() : response.message();
            // Example: a 200 reply that isOk() rejects, with body message X, leaves here as code
            // 400 with message X. Retrofit then reports it as unsuccessful.
            return response.newBuilder().code(400).message(message).build();
        }
    }
}
