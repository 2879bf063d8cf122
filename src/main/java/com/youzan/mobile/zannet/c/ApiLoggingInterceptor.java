/*
 * Logs every HTTP exchange passing through an OkHttp chain and reports responses judged to be
 * failures. intercept logs the request line and headers, captures the request body as text,
 * proceeds, then logs status, timing and response headers. It then checks the response in order:
 * HTTP status, whether the body parses as JSON, and the error fields of the decoded envelope,
 * asking PolicyHolder which codes to let through. Validation failures are sent to the crash
 * reporter and ZanLog but never thrown, so the caller gets the original response.
 */
package com.youzan.mobile.zannet.c;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.ApiException;
import com.youzan.mobile.zannet.f.PolicyHolder;
import com.youzan.mobile.zannet.response.NetCarmenObjectResponse;
import com.youzan.mobile.zannet.response.NetResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拦截并打印所有请求与Response内容，并上报接口错误
 */
public class ApiLoggingInterceptor implements Interceptor {
  /**
   * Fallback charset used when a body's content type names none.
   */
  private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
  /**
   * Sink for every log line; it routes messages to OkHttp's platform logger at INFO level.
   */
  HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
    @Override
    public void log(String message) {
      Platform.get().log(Platform.INFO, message, null);
    }
  };

  private String stripQuery(String url) {
    if (url.contains("?")) {
      return url.split("\\?")[0];
    } else {
      return url;
    }
  }

  /**
   * Joins the full request URL, the request body text and the response text with ": ", and appends
   * the cause's message after a full-width colon when a cause is given.
   */
  private String buildErrorMessage(Request request, String json, String data, @Nullable Throwable cause) {
    return "[Network]" + request.url().toString() + ": " + json + ": " + data +
      (cause == null ? "" : ("： " + cause.getMessage()));
  }

  /**
   * Reads the nested envelope when present: there, any code other than 10000 with a non-null desc
   * is an error. Otherwise any top-level code other than 0 with a non-null msg is an error. A
   * differing code with no message text does not count.
   */
  private boolean isErrorResponse(NetResponse netResponse) {
    if (netResponse.response != null) {
      return netResponse.response.code != 10000 && netResponse.response.desc != null;
    } else {
      return netResponse.code != 0 && netResponse.msg != null;
    }
  }

  /**
   * Accepts text that parses as a JSON object or, failing that, as a JSON array; e.g. "[1]" passes
   * on the second try while "ok" fails both.
   */
  private boolean isJson(String data) {
    try {
      new JSONObject(data);
    } catch (JSONException e) {
      try {
        new JSONArray(data);
      } catch (JSONException e1) {
        return false;
      }
    }

    return true;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    RequestBody requestBody = request.body();
    boolean hasRequestBody = requestBody != null;

    Connection connection = chain.connection();
    // Application-level interceptors see no connection, so HTTP/1.1 is reported in that case.
    Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
    String requestStartMessage = "--> " + request.method() + ' ' + stripQuery(request.url().toString()) + ' ' + protocol;
    if (hasRequestBody) {
      requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
    }
    logger.log(requestStartMessage);

    if (hasRequestBody) {
      // Log the request body's own headers explicitly.
      if (requestBody.contentType() != null) {
        logger.log("Content-Type: " + requestBody.contentType());
      }
      // A length of -1 means unknown, so no Content-Length line is written then.
      if (requestBody.contentLength() != -1) {
        logger.log("Content-Length: " + requestBody.contentLength());
      }
    }

    Headers headers = request.headers();
    for (int i = 0, count = headers.size(); i < count; i++) {
      String name = headers.name(i);
      // Skip headers from the request body as they are explicitly logged above.
      if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
        logger.log(name + ": " + headers.value(i));
      }
    }

    String requestJson;
    if (!hasRequestBody) {
      requestJson = "";
    } else {
      // The body is written into a separate buffer so its text can be quoted in error messages.
      Buffer buffer = new Buffer();
      requestBody.writeTo(buffer);

      Charset charset = UTF8_CHARSET;
      MediaType contentType = requestBody.contentType();
      if (contentType != null) {
        charset = contentType.charset(UTF8_CHARSET);
      }

      requestJson = buffer.readString(charset);
    }

    // Timing covers only chain.proceed, not the logging or body capture above.
    long startNs = System.nanoTime();
    Response response;
    try {
      response = chain.proceed(request);
    } catch (Exception e) {
      logger.log("<-- HTTP FAILED: " + e);
      throw e;
    }
    long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

    logger.log("<-- " + response.code() + ' ' + response.message() + ' '
      + stripQuery(response.request().url().toString()) + " (" + tookMs + "ms" + ')');

    Headers responseHeaders = response.headers();
    int headerSize = responseHeaders.size();
    for (int i = 0; i < headerSize; i++) {
      logger.log(responseHeaders.name(i) + ": " + responseHeaders.value(i));
    }

    logger.log("<-- END HTTP");

    // Every failure in this block, including the ApiException and JsonSyntaxException thrown here,
    // lands in the catch below, so none reaches the caller.
    try {
      if (!response.isSuccessful())
        throw new ApiException(buildErrorMessage(request, requestJson, response.message(), null));

      ResponseBody responseBody = response.body();
      if (responseBody != null) {
        BufferedSource responseSource = responseBody.source();
        responseSource.request(Long.MAX_VALUE); // Buffer the entire body.
        // Reading is done on a clone of this buffer, which leaves the buffered body unread so
        // downstream code can still consume the returned response.
        Buffer buffer = responseSource.buffer();
        Charset charset = UTF8_CHARSET;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
          charset = contentType.charset(UTF8_CHARSET);
        }

        // 获取response数据
        String data = buffer.clone().readString(charset);
        // Any non-JSON body is reported, including an empty one.
        if (!isJson(data)) {
          throw new ApiException(buildErrorMessage(request, requestJson, data, null));
        }

        // Responses from URLs with this prefix use the error_response envelope; all others use the
        // NetResponse shape checked by isErrorResponse.
        if (request.url().toString().startsWith("https://api.example")) {
          // 处理数据错误异常
          NetCarmenObjectResponse resp;
          try {
            resp = new Gson().fromJson(data, NetCarmenObjectResponse.class);
          } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(buildErrorMessage(request, requestJson, data, e));
          }
          // With the default ErrorCodePolicy no code is allowed, so every error_response is
          // reported.
          if (resp.error_response != null
            && !PolicyHolder.getPolicy().isAllowedCode(resp.error_response.code)) {
            throw new ApiException(buildErrorMessage(request, requestJson, data, null));
          }
        } else {
          NetResponse resp;
          try {
            resp = new Gson().fromJson(data, NetResponse.class);
          } catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(buildErrorMessage(request, requestJson, data, e));
          }
          if (isErrorResponse(resp)) {
            // Takes the code from the same layer that isErrorResponse inspected.
            int code = (resp.response != null) ? resp.response.code : resp.code;
            if (!PolicyHolder.getPolicy().isAllowedCode(code)) {
              throw new ApiException(buildErrorMessage(request, requestJson, data, null));
            }
          }
        }
      }

    } catch (Throwable throwable) {
      // Posts to the crash reporter only once its module is initialized; the error is logged
      // through ZanLog either way.
      if (CrashModule.getInstance().hasInitialized()) CrashReport.postCatchedException(throwable);
      ZanLog.error("ZAN_NET_API_ERR", throwable.getMessage());
    }

    // Returned whether or not a check failed.
    return response;
  }
}
