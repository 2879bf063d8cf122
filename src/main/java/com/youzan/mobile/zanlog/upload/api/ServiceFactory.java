/*
 * Builds Retrofit service proxies that parse JSON with Gson and return RxJava Observables. Their
 * OkHttp clients are first passed through ApiHostInterceptor.apply. The progress variant adds a
 * network interceptor that wraps every response body in ProgressResponseBody, which counts bytes
 * as they are read and posts the running total to a listener on the main thread. Each call builds
 * a new client and a new Retrofit instance.
 */
package com.youzan.mobile.zanlog.upload.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.mobile.zanlog.upload.UploadProgressListener;
import com.youzan.mobile.zannet.interceptor.ApiHostInterceptor;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    public static <T> T createService(Context context, Class<T> clazz, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(ApiHostInterceptor.apply(new OkHttpClient.Builder()).build())
                .build();
        return retrofit.create(clazz);
    }

    public static <T> T createServiceWithProgress(Context context,
                                                  Class<T> clazz, String baseUrl,
                                                  final UploadProgressListener listener) {
        // Progress is measured on the response body as the caller reads it, because the
        // interceptor replaces only the body of the response returned by chain.proceed.
        OkHttpClient okHttpClient = ApiHostInterceptor.apply(new OkHttpClient.Builder()).addNetworkInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        final Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                }
        ).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(clazz);
    }

    /**
     * Wraps a response body and reports bytes read to the listener on the main thread.
     */
    static class ProgressResponseBody extends ResponseBody {

        /**
         * Bound to the main looper, so every onProgress call runs on the UI thread and may touch
         * views.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        final ResponseBody delegate;
        /**
         * A weak reference lets the listener, such as an activity, be collected while a request is
         * in flight; reads then skip the callback.
         */
        final WeakReference<UploadProgressListener> listenerRef;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody delegate, UploadProgressListener listener) {
            this.delegate = delegate;
            this.listenerRef = new WeakReference<>(listener);
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    final long read = super.read(sink, byteCount);
                    // End of stream returns -1, which must not lower the total. That final read is
                    // still posted, with done set to true.
                    totalBytesRead += read != -1 ? read : 0;
                    final UploadProgressListener listener = listenerRef.get();
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(totalBytesRead, delegate.contentLength(),
                                        read == -1);
                            }
                        });
                    }
                    return read;
                }
            };
        }

        @Override
        public long contentLength() {
            // The delegate's length is also the total that onProgress receives.
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is made once and reused, so repeated source() calls share one
            // running total instead of restarting the count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return bufferedSource;
        }
    }

}
