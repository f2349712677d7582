/*
 * Builds an authenticated client for the service's v3 HTTP API and hands out module objects that
 * send requests through it. Builder.build logs in once with the principal and credential and keeps
 * the returned token. Every request builder made by buildPost, buildPut, buildGet or buildDelete
 * carries that token and the configured endpoint. Each module shares the one underlying HTTP
 * client and calls back into this object as its RequestCreator, and close also shuts that client.
 * An optional scheduled task reauthenticates at a fixed rate until close stops its pool.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.api.AbaciClient;
import co.mirivo.abaci.client.api.DataModule;
import co.mirivo.abaci.client.api.MetaModule;
import co.mirivo.abaci.client.api.SearchModule;
import co.mirivo.abaci.client.api.SecurityModule;
import co.mirivo.abaci.client.common.AuthToken;
import co.mirivo.abaci.client.util.CommonUtil;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.val;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class AbaciHttpClient implements AbaciClient, RequestCreator {

    private final CloseableHttpClient httpClient;
    private final String apiEndpoint;
    private final AuthToken authToken;
    /**
     * Single-thread scheduler used only for the auto-reauth task; it is created eagerly, so close
     * stops it even when configureAutoReauth was never called.
     */
    private final ScheduledExecutorService reauthPool = Executors.newScheduledThreadPool(1);

    /**
     * Stops the reauth pool first, then closes the HTTP client that every module obtained from
     * this object also uses.
     */
    @Override
    public void close() throws IOException {
        CommonUtil.stopThreadPool(reauthPool);
        httpClient.close();
    }

    /**
     * The delay is both the initial delay and the period: 15 with MINUTES reauthenticates first
     * after 15 minutes, then every 15. Each call adds another schedule rather than replacing one.
     * Per ScheduledExecutorService rules, if one run throws (for example an HttpClientException
     * from a non-2xx reply), later runs are suppressed.
     */
    @Override
    public AbaciClient configureAutoReauth(long delay, TimeUnit timeUnit) {
        reauthPool.scheduleAtFixedRate(this::reauthenticate, delay, delay, timeUnit);
        return this;
    }

    /**
     * Returns the API root's response body as plain text; a non-2xx status throws
     * HttpClientException instead.
     */
    @Override
    public String version() {
        return HttpUtil.executePlain(httpClient, buildGet("/abaci/v3/"));
    }

    @Override
    public String docs() {
        return HttpUtil.executePlain(httpClient, buildGet("/abaci/v3/api-docs"));
    }

    /**
     * Each accessor creates a new module holding only the shared client and this creator, so
     * callers may keep or discard modules freely.
     */
    @Override
    public SecurityModule security() {
        return new HttpSecurityModule(httpClient, this);
    }

    @Override
    public MetaModule meta() {
        return new HttpMetaModule(httpClient, this);
    }

    @Override
    public DataModule data() {
        return new HttpDataModule(httpClient, this);
    }

    @Override
    public SearchModule search() {
        return new HttpSearchModule(httpClient, this);
    }


    /**
     * The attached token is the one obtained at build time; the field is final, so
     * reauthentication never swaps in a new token object.
     */
    @Override
    public HttpRequestBuilder buildPost(String path) {
        return new HttpRequestBuilder(HttpRequestBuilder.HttpReqType.POST, apiEndpoint, path).withAuth(authToken);
    }

    @Override
    public HttpRequestBuilder buildPut(String path) {
        return new HttpRequestBuilder(HttpRequestBuilder.HttpReqType.PUT, apiEndpoint, path).withAuth(authToken);
    }

    @Override
    public HttpRequestBuilder buildGet(String path) {
        return new HttpRequestBuilder(HttpRequestBuilder.HttpReqType.GET, apiEndpoint, path).withAuth(authToken);
    }

    @Override
    public HttpRequestBuilder buildDelete(String path) {
        return new HttpRequestBuilder(HttpRequestBuilder.HttpReqType.DELETE, apiEndpoint, path).withAuth(authToken);
    }

    /**
     * Goes through a security module so the reauth request is built like any other call and
     * carries the current token.
     */
    private void reauthenticate() {
        security().reauthenticate();
    }

    public static Builder httpClientBuilder(String apiEndpoint) {
        return new Builder(apiEndpoint);
    }

    /**
     * Built directly rather than through buildPost because no token exists yet; the user id and
     * password go as request parameters, and the JSON reply is parsed into the token.
     */
    private static AuthToken authenticate(HttpClient client, String endPoint, String principal, String credential) {
        val req = new HttpRequestBuilder(HttpRequestBuilder.HttpReqType.POST, endPoint, "/abaci/v3/elastic/login")
            .withParam("userId", principal)
            .withParam("password", credential);
        return AuthToken.buildWith(HttpUtil.execute(client, req));
    }

    private AbaciHttpClient(CloseableHttpClient httpClient, String apiEndpoint, AuthToken authToken) {
        this.httpClient = httpClient;
        this.apiEndpoint = apiEndpoint;
        this.authToken = authToken;
    }

    /**
     * build performs a network login, so it throws if login fails; principal and credential stay
     * null unless set.
     */
    public static class Builder {

        private Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        private final String apiEndpoint;
        private String principal;
        private String credential;
        /**
         * Defaults to a 10000 ms connect timeout and a 30000 ms socket timeout, applied only when
         * no httpClient is supplied, since a supplied client keeps its own settings.
         */
        private RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(10000)
            .setSocketTimeout(30000)
            .build();
        private CloseableHttpClient httpClient = null;

        public AbaciClient build() {
            // A default client is built only when none was supplied.
            val client = httpClient != null ? httpClient : HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
            val token = authenticate(client, apiEndpoint, principal, credential);
            return new AbaciHttpClient(client, apiEndpoint, token);
        }

        public Builder principal(String principal){ this.principal = principal; return this; }
        public Builder credential(String credential){ this.credential = credential; return this; }
        public Builder requestConfig(RequestConfig requestConfig){ this.requestConfig = requestConfig; return this; }
        public Builder httpClient(CloseableHttpClient httpClient){ this.httpClient = httpClient; return this; }
    }

}
