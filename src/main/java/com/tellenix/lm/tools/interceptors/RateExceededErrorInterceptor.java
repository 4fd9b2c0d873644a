package com.tellenix.lm.tools.interceptors;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * When the server answers 429 (too many requests), waits as long as its Retry-After header says
 * (one second without it) and tries again, up to three times.
 */
public class RateExceededErrorInterceptor implements Interceptor {

    private static final int TOO_MANY_REQUESTS = 429;
    private static final int RETRIES = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        for (int i = 0; i < RETRIES && response.code() == TOO_MANY_REQUESTS; i++) {
            String retryAfter = response.header("Retry-After");
            response.close();
            try {
                Thread.sleep(1000L * (retryAfter != null && retryAfter.matches("\\d+") ? Integer.parseInt(retryAfter) : 1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            response = chain.proceed(chain.request());
        }
        return response;
    }
}
