/*
 * Logs each HTTP call through ZanLog as it passes the OkHttp chain: the request line, headers with
 * credential values masked, and the request body when it looks like text. The request then
 * proceeds; a failure is logged and rethrown. For the response it logs status and URL, buffers the
 * whole body, and prints at most its first 200 bytes from a copy, so the caller still reads the
 * full body.
 */
package com.youzan.meiye.common.http.interceptor;

import com.youzan.mobile.zanlog.ZanLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 日志输出
 */
public class LogInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Header names compared case-insensitively; their values are replaced by a mask before
     * logging.
     */
    private static boolean isCredentialHeader(String name) {
        return "Authorization".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name)
                || "Set-Cookie".equalsIgnoreCase(name);
    }

    /**
     * Decodes at most 16 code points from the first 64 bytes: a 3-byte "abc" gives 3 printable
     * code points and true, an empty buffer gives true, and any control character other than
     * whitespace gives false.
     */
    static boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取request
        Request request = chain.request();
        //获取请求体
        RequestBody requestBody = request.body();
        //判断是否有请求体
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        //获取协议
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;

        //记录 -->> 请求方法name、请求路径url、协议protocol
        String requestStartMessage = "-->start " + request.method() + ' ' + request.url() + ' ' + protocol;
        if (hasRequestBody) {
            //非表现层数据长度contentLength
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }

        ZanLog.info("LogInterceptor", requestStartMessage);


        //记录 --> 请求数据ContentType、ContentLength
        if (hasRequestBody) {
            if (requestBody.contentType() != null) {
                ZanLog.info("LogInterceptor", "Content-Type: " + requestBody.contentType());
            }
            if (requestBody.contentLength() != -1) {
                ZanLog.info("LogInterceptor", "Content-Length: " + requestBody.contentLength());
            }
        }

        //记录 --> headers内容
        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            // Skip headers from the request body as they are explicitly logged above.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                String value = isCredentialHeader(name) ? "██" : headers.value(i);
                ZanLog.info("LogInterceptor", name + ": " + value);
            }
        }

        //仅仅记录请求方法name，因为请求体requestBody为null
        if (!hasRequestBody) {
            ZanLog.info("LogInterceptor", "--> END " + request.method());
        } else {
            //记录 --> body 表现层数据
            Buffer buffer = new Buffer();
            // The body is written into a local buffer only for logging; the request passed on to
            // proceed is unchanged.
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // Uses the charset named in the content type, falling back to UTF-8.
                charset = contentType.charset(UTF8);
            }

            ZanLog.info("LogInterceptor", "");
            if (isPlainText(buffer)) {
                //记录请求体的值
                ZanLog.info("LogInterceptor", buffer.readString(charset));
                ZanLog.info("LogInterceptor", "--> END " + request.method()
                        + " (" + requestBody.contentLength() + "-byte body)");
            } else {
                //记录请求体是一个二进制文件，则不用记录
                ZanLog.info("LogInterceptor", "--> END " + request.method()
                        + " (binary " + requestBody.contentLength() + "-byte body omitted)");
            }
        }

        //发起请求
        Response response;
        ZanLog.info("LogInterceptor", "<-- RESPONSE START");

        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            ZanLog.info("LogInterceptor", "<-- HTTP FAILED: " + e);
            throw e;
        }


        //记录整个response 包括响应体
        ResponseBody responseBody = response.body();
        // -1 means the length is unknown and is logged as "unknown-length".
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        ZanLog.info("LogInterceptor", "<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + bodySize + " body");

        // OkHttp's HttpHeaders.hasBody is false for responses that carry no body, such as one to a
        // HEAD request.
        if (!HttpHeaders.hasBody(response)) {
            ZanLog.info("LogInterceptor", "<-- RESPONSE END");
        } else {

            //记录 --> body 表现层数据
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer; the source stays readable by the
            // caller since logging reads a clone.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            // Binary bodies are counted but never printed.
            if (!isPlainText(buffer)) {
                ZanLog.info("LogInterceptor", "");
                ZanLog.info("LogInterceptor", "<-- RESPONSE END HTTP (binary " + buffer.size() + "-byte body omitted)");
                return response;
            }

            // A length of 0 skips printing, while an unknown length of -1 still prints.
            if (contentLength != 0) {
                // log at most the first 200 bytes of a copy, leaving the body unread
                ZanLog.info("LogInterceptor", "");
                Buffer clone = buffer.clone();
                long textByteCount = clone.size();
                // A 1500-byte body prints its first 200 bytes; an 80-byte body prints all 80.
                String content = clone.readString(200 < textByteCount ? 200 : textByteCount, charset);
                ZanLog.info("LogInterceptor", content);
            }

            ZanLog.info("LogInterceptor", "<-- RESPONSE END HTTP (" + buffer.size() + "-byte body)");
        }
        return response;
    }
}
