/*
 * Runs HTTP GET, form POST and file downloads with HttpURLConnection on one background thread and
 * posts their callbacks to the main thread. get and post read the full body of a 200 reply, parse
 * it with Gson into the Response2 type captured by the caller's ResponseCallback, and count it as
 * success only when its data field is present; otherwise the server's error message, the raw body
 * or the status code becomes the error. download streams a 200 body straight into a file. Requests
 * run one at a time in the order they were submitted, because the executor has a single thread.
 */
package com.youzan.hotpatch.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    /**
     * One worker thread, so a slow download holds back any later get or post until it ends.
     */
    private final ExecutorService executor;
    private final Gson gson;
    /**
     * Bound to the main looper; every callback below is posted through it and so runs on the main
     * thread.
     */
    private Handler mainHandler;

    public HttpClient() {
        executor = Executors.newSingleThreadExecutor();
        gson = new Gson();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns at once; the request runs on the executor. The bounds tie the callback's type to a
     * Response2 whose data goes to onSuccess.
     */
    public <T extends Response2<M>, M> void get(@NonNull final String url,
                                               @NonNull final ResponseCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Only the connect timeout is set, 30 seconds; reads use the connection's
                    // default.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // Any status other than 200, including other 2xx codes, becomes an "HTTP
                    // <code>" error, e.g. "HTTP 404".
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();

                        // The body is gathered whole in memory in 1 KB reads, then decoded as
                        // UTF-8 and trimmed before parsing.
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        output.flush();
                        String body = new String(output.toByteArray(), "UTF-8").trim();
                        output.close();

                        // The parse type comes from the callback at run time, so the JSON
                        // "response" object is built as the caller's model.
                        final Response2 response = gson.fromJson(body, callback.getResponseType());
                        // Success needs a non-null data field; a 200 reply holding only
                        // error_response, or an empty body that Gson parses to null, takes the
                        // error path.
                        if (response != null && response.data != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(response.data);
                                }
                            });
                        } else {
                            // Prefers the server's msg and falls back to the raw body, e.g. a body
                            // of {} parses with both fields null and gives the message "{}".
                            final String message = response != null && response.error != null ? response.error.message : body;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Throwable(message));
                                }
                            });
                        }
                    } else {
                        final int code = conn.getResponseCode();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new Throwable("HTTP " + code));
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes a 200 body to filePath, replacing any existing file, and posts onSuccess only after
     * the file is closed; other statuses create no file.
     */
    public void download(final String url, final String filePath, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();

                        FileOutputStream output = new FileOutputStream(filePath);
                        // The inner finally closes the file even when a read or write fails; that
                        // IOException still reaches the outer catch and onError.
                        try {
                            byte[] buffer = new byte[1024];
                            int count = 0;
                            while ((count = in.read(buffer)) != -1) {
                                output.write(buffer, 0, count);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    } else {
                        final int code = conn.getResponseCode();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new Throwable("HTTP " + code));
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as get, except that params are written as the request body before the reply is
     * read.
     */
    public <T extends Response2<M>, M> void post(@NonNull final String url,
                                                 @Nullable final Map<String, String> params,
                                                 @NonNull final ResponseCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setRequestMethod("POST");
                    // Output must be enabled before connect so that a body can be written.
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();

                    // With null params no body is written; an empty map writes zero bytes.
                    if (params != null) {
                        OutputStream out = conn.getOutputStream();
                        StringBuilder sb = new StringBuilder();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            // Only values are URL-encoded, keys go as given: {id: "a b", v: "1"}
                            // becomes id=a+b&v=1, in the map's iteration order.
                            sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                        }

                        // Drops the trailing & left by the loop.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }

                        out.write(sb.toString().getBytes("UTF-8"));
                        out.flush();
                    }

                    // Reading the response code completes the request and waits for the server's
                    // reply.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();

                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        output.flush();
                        String body = new String(output.toByteArray(), "UTF-8").trim();
                        output.close();

                        final Response2 response = gson.fromJson(body, callback.getResponseType());
                        if (response != null && response.data != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(response.data);
                                }
                            });
                        } else {
                            final String message = response != null && response.error != null ? response.error.message : body;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Throwable(message));
                                }
                            });
                        }
                    } else {
                        final int code = conn.getResponseCode();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new Throwable("HTTP " + code));
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface DownloadListener {
        void onSuccess();

        void onError(Throwable e);
    }

    /**
     * Reads its own type argument by reflection, so it must be subclassed with a concrete
     * argument, e.g. new ResponseCallback<Response2<PatchInfo>>() {}; a raw subclass fails the
     * ParameterizedType cast, and a type-variable argument leaves Gson with no concrete type.
     */
    public static abstract class ResponseCallback<T extends Response2> {
        private Type responseType;

        public ResponseCallback() {
            responseType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public Type getResponseType() {
            return responseType;
        }

        /**
         * M is a type parameter of the method, so an implementation receives the parsed data as M
         * and casts it to the model it expects.
         */
        public abstract <M> void onSuccess(M data);

        public abstract void onError(Throwable e);
    }
}
