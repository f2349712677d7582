/*
 * Collects the parts of one Apache HttpClient request and turns them into a request object when
 * request() is called. Query parameters go into a URIBuilder in the order they are added, and at
 * most one body is kept. request() picks the request class from the type, adds a Bearer header
 * when a token was set, and attaches the body only to request kinds that can carry one.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.api.RequestParams;
import co.mirivo.abaci.client.common.AuthToken;
import co.mirivo.abaci.client.util.BaseSerializer;

import java.util.Collection;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.val;

import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * One request: its method, endpoint and path, query parameters, token and body. A parameter whose
 * value is null is not sent.
 */
public class HttpRequestBuilder {

    /**
     * In request(), any type other than POST, PUT or DELETE becomes a GET.
     */
    public enum HttpReqType {
        POST,
        PUT,
        GET,
        DELETE
    }

    private final HttpReqType type;
    private final URIBuilder uri;
    private AuthToken authToken;
    private StringEntity body;

    @SneakyThrows
    public HttpRequestBuilder(HttpReqType type, String endpoint, String path) {
        this.type = type;
        this.uri = new URIBuilder(endpoint + path);
    }

    public HttpRequestBuilder withAuth(AuthToken authToken) {
        this.authToken = authToken;
        return this;
    }

    /**
     * Values are sent through toString(), so true becomes "true" and 42L becomes "42".
     */
    public HttpRequestBuilder withParam(String name, Object value) {
        if (value != null) {
            uri.addParameter(name, value.toString());
        }
        return this;
    }

    /**
     * The name is repeated for each value.
     */
    public HttpRequestBuilder withCollParam(String name, Collection<?> values) {
        // For example, key and [t1, t3] give key=t1&key=t3. An empty collection adds nothing, and
        // null elements are skipped by withParam.
        values.forEach(value -> withParam(name, value));
        return this;
    }

    /**
     * The chain goes on with whatever the params' update() returns.
     */
    public HttpRequestBuilder withParams(RequestParams params) {
        return params.update(this);
    }

    /**
     * A later withJson, withText or withContent call replaces the earlier body.
     */
    public HttpRequestBuilder withJson(String json) {
        body = new StringEntity(json, ContentType.APPLICATION_JSON);
        return this;
    }

    public HttpRequestBuilder withText(String text) {
        body = new StringEntity(text, ContentType.create("text/plain", "UTF-8"));
        return this;
    }

    public HttpRequestBuilder withContent(Map<String, ?> content) {
        return withJson(BaseSerializer.serialize(content));
    }

    @SneakyThrows
    public HttpRequestBase request() {
        // The URI is built here, so every parameter added before this call is included.
        val target = uri.build();
        HttpRequestBase req;
        switch (type) {
            case POST: req = new HttpPost(target); break;
            case PUT: req = new HttpPut(target); break;
            case DELETE: req = new HttpDelete(target); break;
            default: req = new HttpGet(target);
        }
        if (authToken != null) {
            req.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + authToken.getToken());
        }
        // HttpGet and HttpDelete are not entity-enclosing, so a body set for them is dropped
        // without an error.
        if (body != null && req instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) req).setEntity(body);
        }
        return req;
    }
}
