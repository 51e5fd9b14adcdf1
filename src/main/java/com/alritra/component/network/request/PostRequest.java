/*
 * Sends a JSON body by POST over HttpURLConnection. upJson sets the body; execute sends it on a
 * shared worker pool and posts exactly one of onSuccess or onError to the main looper.
 */
package com.alritra.component.network.request;

import android.os.Handler;
import android.os.Looper;

import com.alritra.component.network.exception.ApiException;
import com.alritra.component.network.response.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs a JSON body. execute runs the call off the main thread and answers on the main thread.
 */
public class PostRequest {
    /**
     * One cached pool for every request in the process, so requests run in parallel on reused
     * threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    /**
     * Sent as is when upJson is never called.
     */
    private String json = "{}";

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest upJson(Object json) {
        // String.valueOf turns a null argument into the text "null", which is then sent as the
        // body.
        this.json = String.valueOf(json);
        return this;
    }

    public void execute(final SimpleResponse<String> response) {
        // Created on the calling thread but bound to the main looper, so callbacks land on the
        // main thread whichever thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                ApiException error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Ten seconds each to connect and to read, so a stuck server ends in onError
                    // with -1 after at most about that long per phase.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    // Any 2xx counts as success, for example 204 with an empty body gives
                    // onSuccess(""); 304 or 404 goes to onError with that code and the error body
                    // as message.
                    boolean ok = code >= 200 && code < 300;
                    String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    if (ok) {
                        body = text;
                    } else {
                        error = new ApiException(code, text);
                    }
                } catch (Exception e) {
                    // Any throw, from a bad URL, a refused connection or a timeout, becomes code
                    // -1 with the exception's message, which may be null.
                    error = new ApiException(-1, e.getMessage());
                }
                final String result = body;
                final ApiException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is told apart by a non-null body, and read never returns null,
                        // so a 2xx always reaches onSuccess even when its body is empty.
                        if (result != null) {
                            response.onSuccess(result);
                        } else {
                            response.onError(failure);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        // getErrorStream can return null when the server sent no body, which this turns into an
        // empty message.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads in 4 KB chunks until read returns -1 at end of stream and decodes the whole body
        // as UTF-8 at once, so multi-byte characters split across chunks come out whole.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
