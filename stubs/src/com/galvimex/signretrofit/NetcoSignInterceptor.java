// Stand-in for the maker's signretrofit library, which is not served here: the OkHttp interceptor
// that signs each request. It adds the client id and an HMAC-SHA256 (hex) of the request's
// method + url, keyed with the secret key, as the headers X-Client-Id and X-Signature.
package com.galvimex.signretrofit;

import android.content.Context;

import androidx.annotation.StringRes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetcoSignInterceptor implements Interceptor {

    public static final String HEADER_CLIENT_ID = "X-Client-Id";
    public static final String HEADER_SIGNATURE = "X-Signature";

    private final String clientId;
    private final String secretKey;

    private NetcoSignInterceptor(String clientId, String secretKey) {
        this.clientId = clientId;
        this.secretKey = secretKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request signed = request.newBuilder()
                .header(HEADER_CLIENT_ID, clientId)
                .header(HEADER_SIGNATURE, sign(request.method() + request.url()))
                .build();
        return chain.proceed(signed);
    }

    private String sign(String data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot sign request", e);
        }
    }

    public static class Builder {

        private final Context context;
        private int clientId;
        private int secretKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClientId(@StringRes int clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setSecretKey(@StringRes int secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        /** Reads the two strings now; both must have been set. */
        public NetcoSignInterceptor build() {
            return new NetcoSignInterceptor(context.getString(clientId), context.getString(secretKey));
        }
    }
}
