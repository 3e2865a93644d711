/*
 * Wraps one shared OkHttpClient, built on first use with 10 s connect and write timeouts and a 60
 * s read timeout, for string GET and form POST requests. Both kinds retry a failed request
 * recursively, so one call makes at most four attempts before throwing HttpException. GET failures
 * carry the last HTTP status, or -1 when no response arrived.
 */
package com.media.player;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    private static OkHttpClient client;
    /**
     * Counts retries after the first attempt; fetch throws once retry reaches this value.
     */
    private static int maxRetries = 3;

    /**
     * Checked exception that ends the retry chain; statusCode stays 0 when built with no argument.
     */
    public static class HttpException extends Exception {
        private int statusCode;

        public HttpException(int statusCode)
        {
            this.statusCode = statusCode;
        }

        public HttpException()
        {

        }

        public int getStatusCode()
        {
            return statusCode;
        }
    }

    private static void ensureClient()
    {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build();
        }
    }

    public static String get(String url) throws HttpException {
        return fetch(url, 0);
    }

    private static String fetch(String url, int retry) throws HttpException {
        ensureClient();

        int code = -1;

        try {
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();

            // A non-2xx response is turned into an IOException so it takes the same retry path as
            // a network error, with its status kept for the final exception.
            if (!response.isSuccessful()) {
                code = response.code();
                response.close();
                throw new IOException(response.toString());
            }

            String result = response.body().string();
            response.close();

            return result;
        } catch (IOException e) {
            e.printStackTrace();

            // Example: attempts with retry 0, 1 and 2 fail and recurse; a failure at retry 3
            // throws HttpException(code).
            if (retry >= maxRetries) {
                throw new HttpException(code);
            }

            return fetch(url, retry + 1);
        }
    }

    public static String getWithParams(String url, Map<String, String> params) throws HttpException {
        return fetch(url, params, 0);
    }

    /**
     * Each map entry becomes one form field of a POST body.
     */
    public static String fetch(String url, Map<String, String> params, int retry) throws HttpException {
        ensureClient();

        try {
            okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }

            okhttp3.FormBody body = formBuilder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(response.toString());
            }

            String result = response.body().string();
            response.close();

            return result;
        } catch (IOException e) {
            e.printStackTrace();

            if (retry >= maxRetries) {
                // Unlike GET, the status is not kept here, so the exception carries 0.
                throw new HttpException();
            }

            return fetch(url, params, retry + 1);
        }
    }
}
