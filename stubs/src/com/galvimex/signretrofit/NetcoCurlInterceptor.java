// Stand-in for the maker's signretrofit library, which is not served here: the OkHttp interceptor
// that logs each request as a curl command line (when enabled) and then lets it proceed.
package com.galvimex.signretrofit;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class NetcoCurlInterceptor implements Interceptor {

    private static final String TAG = "NetcoCurl";

    private final boolean baseLogging;

    private NetcoCurlInterceptor(boolean baseLogging) {
        this.baseLogging = baseLogging;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (baseLogging) {
            Log.d(TAG, toCurl(request));
        }
        return chain.proceed(request);
    }

    static String toCurl(Request request) throws IOException {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H ").append(quote(headers.name(i) + ": " + headers.value(i)));
        }
        RequestBody body = request.body();
        if (body != null) {
            if (body.contentType() != null) {
                curl.append(" -H ").append(quote("Content-Type: " + body.contentType()));
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            curl.append(" --data ").append(quote(buffer.readUtf8()));
        }
        curl.append(' ').append(quote(request.url().toString()));
        return curl.toString();
    }

    /** Single-quotes a shell argument, escaping the single quotes inside it. */
    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static class Builder {

        private boolean baseLogging;

        public Builder enableBaseLogging(boolean enable) {
            baseLogging = enable;
            return this;
        }

        public NetcoCurlInterceptor build() {
            return new NetcoCurlInterceptor(baseLogging);
        }
    }
}
