/*
 * Builds one Retrofit instance on first use, pointed at RequestStatus.HOST_URL, and returns that
 * same instance on every later call.
 */
package com.ixritor.retrofit_client;

import android.os.Handler;
import android.os.Looper;

import com.ixritor.connection.RequestStatus;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit = null;

    /**
     * Callbacks are posted to the main thread, so they may touch views.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Retrofit rejects a base URL whose path does not end in "/", so the slash is
            // appended; the relative paths in ApiCallInterface then resolve beneath it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(RequestStatus.HOST_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
