/*
 * Adapts Volley requests to OkHttp. executeRequest turns a Volley Request into an OkHttp call,
 * runs it synchronously and blocks the calling thread, then converts the reply back into Volley's
 * HttpResponse with status, headers, length and body stream. applyMethod and createRequestBody map
 * Volley's method constant and body bytes onto the OkHttp request builder. No client is kept
 * between calls, so each request gets a fresh OkHttpClient configured from that request's own
 * timeout.
 */
package com.zalveno.appbase.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttp3Stack extends BaseHttpStack {

    public class TrustAllCerts implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] xcs, String string)
                throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] xcs, String string)
                throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // A new client is built for each call so that its connect, read and write timeouts all
        // equal the request's current timeout, which the retry policy may have raised before this
        // attempt.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout((long) request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .readTimeout((long) request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .writeTimeout((long) request.getTimeoutMs(), TimeUnit.MILLISECONDS);

        okhttp3.Request.Builder okRequestBuilder = new okhttp3.Request.Builder();
        okRequestBuilder.url(request.getUrl());

        // 将 Volley 中的 header 添加进 OkHttp3 中
        Map<String, String> headers = request.getHeaders();
        // addHeader appends rather than replaces, so a name present in both the request's headers
        // and additionalHeaders is sent twice.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            okRequestBuilder.addHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            okRequestBuilder.addHeader(header.getKey(), header.getValue());
        }

        // 设置请求方式
        applyMethod(okRequestBuilder, request);

        // 请求数据
        okhttp3.Request okRequest = okRequestBuilder.build();
        okhttp3.Call call = builder.build().newCall(okRequest);
        // Blocks until the response headers arrive; an IOException from OkHttp propagates straight
        // to the caller.
        Response okResponse = call.execute();

        // 将 OkHttp3 结果转为 HttpResponse
        List<Header> headerList = new ArrayList<>();
        Headers responseHeaders = okResponse.headers();
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            String name = responseHeaders.name(i);
            String value = responseHeaders.value(i);
            // Entries with an empty name are dropped, and repeated names are kept as separate
            // Header objects.
            if (!TextUtils.isEmpty(name)) {
                headerList.add(new Header(name, value));
            }
        }

        int responseCode = okResponse.code();
        ResponseBody body = okResponse.body();
        InputStream content = null;
        int contentLength = 0;
        if (body != null) {
            // OkHttp reports -1 when the length is unknown, and that value is passed through; the
            // stream is handed over unread for Volley to consume.
            contentLength = (int) body.contentLength();
            content = body.byteStream();
        }
        return new HttpResponse(responseCode, headerList, contentLength, content);
    }

    private static RequestBody createRequestBody(Request r) throws AuthFailureError {
        final byte[] body = r.getBody();
        // A null body from Volley yields a null RequestBody rather than an empty one.
        if (body == null) return null;
        // MediaType.parse yields null for a content type it cannot parse, which leaves the body
        // without a type.
        return RequestBody.create(MediaType.parse(r.getBodyContentType()), body);
    }

    private static void applyMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Method.DEPRECATED_GET_OR_POST:
                // This is the deprecated way that needs to be handled for backwards compatibility.
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getBody();
                // With a null body nothing is set here, so the builder keeps OkHttp's default GET.
                if (postBody != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody);
                    builder.post(requestBody);
                }
                break;
            case Method.GET:
                builder.get();
                break;
            case Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Method.DELETE:
                builder.delete();
                break;
            case Method.HEAD:
                builder.head();
                break;
            case Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            // Any method constant outside Volley's set fails the request before anything is sent.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }
}
