/*
 * Retries a call that failed with an I/O error, up to maxRetry more times, unless it was canceled.
 */
package com.bridador.sdk.core.util.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    private final int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int tries = 0;
        while (true) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (tries++ >= maxRetry || chain.call().isCanceled()) throw e;
            }
        }
    }
}
