/*
 * Sends search, multi-search, scroll and find-by-keys requests as POSTs through the shared
 * RequestCreator and returns each raw response body as text. Query parameters come from a
 * SearchParams.Builder, except for find-by-keys, which takes Verbose directly.
 */
package co.mirivo.abaci.client.http;

import co.mirivo.abaci.client.api.SearchModule;
import co.mirivo.abaci.client.api.SearchParams;
import co.mirivo.abaci.client.api.Verbose;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.apache.http.client.HttpClient;

@Slf4j
final class HttpSearchModule implements SearchModule {

    /**
     * Puts one query per line and drops null entries: ["{a}", null, "{b}"] becomes "{a}\n{b}".
     */
    private static final Joiner NL_JOINER = Joiner.on("\n").skipNulls();

    private final HttpClient httpClient;
    private final RequestCreator creator;

    @Override
    public String multiSearch(List<String> queries, SearchParams.Builder params) {
        // Sent as plain text rather than JSON because the body is newline-separated queries, not a
        // single JSON document.
        val builder = creator.buildPost("/abaci/v3/search/multi-search")
            .withParams(params.build())
            .withText(NL_JOINER.join(queries));
        return HttpUtil.executePlain(httpClient, builder.request());
    }

    @Override
    public String search(String queryJson, SearchParams.Builder params) {
        val builder = creator.buildPost("/abaci/v3/search")
            .withParams(params.build())
            .withJson(queryJson);
        return HttpUtil.executePlain(httpClient, builder.request());
    }

    @Override
    public String scroll(String scrollId, SearchParams.Builder params) {
        // Only the scroll time and verbose setting are read from params, and params is never
        // built. A null scrollId throws NullPointerException before any request is sent.
        val builder = creator.buildPost("/abaci/v3/search/scroll")
            .withContent(ImmutableMap.of("scrollId", Preconditions.checkNotNull(scrollId)))
            .withParam("scrollTimeInMillis", params.getScrollTimeInMillis())
            .withParam("verbose", Verbose.verb(params.getVerbose()));
        return HttpUtil.executePlain(httpClient, builder.request());
    }

    @Override
    public String execFindByKeys(String repository, Collection<String> keys, Verbose verbose) {
        // A null repository throws NullPointerException before any request; the keys go under the
        // parameter name key.
        val builder = creator.buildPost("/abaci/v3/search/find-by-keys/" + Preconditions.checkNotNull(repository))
            .withCollParam("key", keys)
            .withParam("verbose", Verbose.verb(verbose));
        return HttpUtil.executePlain(httpClient, builder.request());
    }

    HttpSearchModule(HttpClient httpClient, RequestCreator creator) {
        this.httpClient = httpClient;
        this.creator = creator;
    }
}
