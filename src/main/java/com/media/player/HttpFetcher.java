/*
 * Performs blocking HTTP GET requests with OkHttp and returns response bodies as strings, through
 * one static instance. initialize must run before getInstance, which otherwise returns null. It
 * builds the client from the given builder, or from a fresh one when null, adding a 30 second read
 * timeout. Each public a overload funnels into executeRequest, which adds a fixed desktop
 * User-Agent, the caller's headers and, when non-empty, a Cookie header.
 */
package com.media.player;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpFetcher implements org.b.a.a.b_2 {

    private static HttpFetcher instance;
    private OkHttpClient client;

    private String cookie;


    private HttpFetcher(OkHttpClient.Builder builder) {
        this.client = builder
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Calling it again replaces the instance and its client.
     */
    static void initialize(OkHttpClient.Builder builder) {
        instance = new HttpFetcher(builder == null ? new OkHttpClient.Builder() : builder);

    }

    public static HttpFetcher getInstance() {
        return instance;
    }

    /**
     * Wraps the language value as the only extra header.
     */
    @Override
    public String a(String url, String acceptLanguage) throws IOException, org.b.a.a.b.e {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", acceptLanguage);
        return a(url, headers);
    }
    @Override
    public String a(String url, Map<String, String> headers) throws IOException, org.b.a.a.b.e {
        // string() reads the whole body and closes it, which also releases the connection.
        return executeRequest(url, headers).string();
    }

    private ResponseBody executeRequest(String url, Map<String, String> headers) throws IOException, org.b.a.a.b.e {
        Request.Builder requestBuilder = new Request.Builder()
                .method("GET", null)
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:43.0) Gecko/20100101 Firefox/43.0");

        for (Map.Entry<String, String> pair : headers.entrySet()) {
            requestBuilder.addHeader(pair.getKey(), pair.getValue());
        }

        if (!TextUtils.isEmpty(cookie)) {
            requestBuilder.addHeader("Cookie", cookie);
        }

        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();

        // A 429 status closes the response and throws instead of returning a body; every other
        // status, including other errors, returns its body unchanged.
        if (response.code() == 429) {
            response.close();
            throw new org.b.a.a.b.e("reCaptcha Challenge requested");
        }

        if (body == null) {
            response.close();
            return null;
        } else {
            return body;
        }
    }

    /**
     * Sends no headers beyond the fixed User-Agent and the optional cookie.
     */
    @Override
    public String a(String url) throws IOException, org.b.a.a.b.e {
        return a(url, Collections.<String, String>emptyMap());
    }
}
