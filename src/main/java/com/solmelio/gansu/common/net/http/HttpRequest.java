/*
 * Runs HTTP calls through the OkHttpClient in ApiConfig and turns each reply into a CommonResponse
 * subclass, a string or a saved file. Every public call goes through execute, which builds a form,
 * multipart or query request from the HttpMethod. request(cls...) passes the body text to bind,
 * which parses it with Gson and sets _success, and then clears _success when the status is not
 * 2xx. Failures are logged and returned as an empty result, a null or a code rather than thrown;
 * bind throws only when cls cannot be built.
 */
package com.solmelio.gansu.common.net.http;

import com.google.gson.Gson;
import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.net.http.param.HttpMethod;
import com.solmelio.gansu.common.net.http.param.RequestParam;
import com.solmelio.gansu.common.net.transfer.download.listener.ProgressListener;
import com.solmelio.gansu.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call: a url that starts with http is used as given, any other is appended to the host.
 */
public class HttpRequest {
    /**
     * One Gson serves all calls, since Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();
    private final String url;
    private final ApiConfig apiConfig;

    public HttpRequest(String url, ApiConfig apiConfig) {
        // The prefix test also matches https. No slash is added, so a host ending in a slash plus
        // "json/a.json" joins cleanly.
        this.url = url.startsWith("http") ? url : apiConfig.getHost() + url;
        this.apiConfig = apiConfig;
    }

    public RequestParam param(String name, Object value) {
        return new RequestParam(name, value);
    }

    public <T extends CommonResponse> T request(Class<T> cls, HttpMethod method, Map<String, ?> params,
                                                RequestParam... files) {
        try (Response response = execute(method, params, files)) {
            T result = bind(response.body().string(), cls);
            // A 404 whose body is JSON, such as a data of "not found", binds with _success true.
            // This and-assignment turns it false while data keeps the text.
            result._success &= response.isSuccessful();
            return result;
        } catch (Exception e) {
            Logger.error(url + " " + e);
            // Any failure, including a missing body, yields a fresh cls whose _success stays
            // false.
            return bind(null, cls);
        }
    }

    public String request(String body, HttpMethod method) {
        // Sends no fields. A non-2xx status gives null, the same as a failure.
        try (Response response = execute(method, null)) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Logger.error(url + " " + e);
            return null;
        }
    }

    /**
     * Returns 0 on success; a failure returns the HTTP status or -1 and leaves no file behind.
     */
    public int download(String body, HttpMethod method, RequestParam... params) {
        File file = null;
        ProgressListener callback = null;
        // Only the names "file" and "callback" are read. A value of another type fails the cast
        // here, before the try, and the exception reaches the caller.
        for (RequestParam param : params) {
            if ("file".equals(param.getName())) file = (File) param.getValue();
            if ("callback".equals(param.getName())) callback = (ProgressListener) param.getValue();
        }
        // Always a GET with no fields, whatever method was passed.
        try (Response response = execute(HttpMethod.GET, null)) {
            if (!response.isSuccessful()) {
                return response.code();
            }
            // contentLength is -1 when the server sends no length, so the totals passed to the
            // listener can be -1.
            long total = response.body().contentLength();
            long current = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (null != callback) callback.onProgress(current, total, false);
                }
            }
            // The final call passes the bytes written as both current and total, for example
            // 100/100 after a 100-byte body.
            if (null != callback) callback.onProgress(current, current, true);
            return 0;
        } catch (Exception e) {
            Logger.error(url + " " + e);
            // Removes a partly written file so that a failed download leaves nothing behind.
            file.delete();
            return -1;
        }
    }

    /**
     * JSON text bound to cls with _success true, or a new cls with _success false.
     */
    public static <T extends CommonResponse> T bind(String text, Class<T> cls) {
        try {
            // Gson returns null for null or empty text, which falls through to the fresh instance.
            T result = GSON.fromJson(text, cls);
            if (result != null) {
                result._success = true;
                return result;
            }
        } catch (RuntimeException e) {
            Logger.error(cls.getSimpleName() + " " + e);
        }
        try {
            // cls needs an accessible no-argument constructor; the new object's _success keeps its
            // default of false.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response execute(HttpMethod method, Map<String, ?> params, RequestParam... files)
            throws Exception {
        // A null params map is treated as no fields.
        Map<String, ?> fields = params == null ? Map.of() : params;
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            // String.valueOf turns a null value into the text "null".
            fields.forEach((k, v) -> form.add(k, String.valueOf(v)));
            builder.post(form.build());
        } else if (method == HttpMethod.POSTFILE) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            fields.forEach((k, v) -> multipart.addFormDataPart(k, String.valueOf(v)));
            for (RequestParam file : files) {
                if (file.getValue() instanceof File) {
                    File value = (File) file.getValue();
                    // The part carries the file's name and bytes with no media type.
                    multipart.addFormDataPart(file.getName(), value.getName(), RequestBody.create(value, null));
                }
            }
            builder.post(multipart.build());
        } else {
            // GET, DOWNLOAD and any other method put the fields in the query string, replacing the
            // url set above. HttpUrl.get throws on a url that is not http or https.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            fields.forEach((k, v) -> query.addQueryParameter(k, String.valueOf(v)));
            builder.url(query.build());
        }
        // execute blocks the calling thread until the response arrives.
        return apiConfig.getClient().newCall(builder.build()).execute();
    }
}
