/*
 * Runs prepared requests on a given client, rejects any non-2xx status, and returns the body
 * either parsed into a map or as a UTF-8 string. Both paths release the connection in a finally
 * block, so it is freed even when the status check or parsing throws. SneakyThrows lets
 * IOException escape unchecked.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.util.BaseSerializer;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

@Slf4j
public abstract class HttpUtil {

    /**
     * Each builder overload calls request() and delegates to the matching overload that takes a
     * request.
     */
    public static Map<String, Object> execute(HttpClient client, HttpRequestBuilder builder) {
        return execute(client, builder.request());
    }

    @SneakyThrows
    public static <H extends HttpRequestBase> Map<String, Object> execute(HttpClient client, H request) {
        try {
            return BaseSerializer.deserialize(executeRaw(client, request).getEntity().getContent());
        } finally {
            request.releaseConnection();
        }
    }

    public static String executePlain(HttpClient client, HttpRequestBuilder builder) {
        return executePlain(client, builder.request());
    }

    @SneakyThrows
    public static <H extends HttpRequestBase> String executePlain(HttpClient client, H request) {
        try {
            // The body is decoded as UTF-8 whatever charset the response declares.
            return CharStreams.toString(new InputStreamReader(executeRaw(client, request).getEntity().getContent(), StandardCharsets.UTF_8));
        } finally {
            request.releaseConnection();
        }
    }

    /**
     * Shared by both public paths, so the status check and error logging behave the same for map
     * and text results.
     */
    private static <H extends HttpRequestBase> HttpResponse executeRaw(HttpClient client, H request) throws IOException {
        HttpResponse response = client.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // Statuses from 200 through 299 pass. Anything else reads the body as the error message,
        // logs it, and throws.
        if (statusCode < 200 || statusCode >= 300) {
            val errorMessage = CharStreams.toString(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
            log.warn(errorMessage);
            throw new HttpClientException(statusCode, errorMessage);
        }
        return response;
    }

    /**
     * Carries the HTTP status, for example 404, in errorCode, with the response body as its
     * message.
     */
    public static class HttpClientException extends RuntimeException {
        public final int errorCode;

        public HttpClientException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }
}
