/*
 * Search, multi-search and scroll each have one abstract method that returns the raw response
 * string. Default methods deserialize that string into a QueryResponse and pass every result map
 * through a wrapper function. The wrapper is Builder.buildWith for a typed class, and the identity
 * function for the Raw variants. Overloads that take only a class get realm and repository from
 * the built class's Modeled annotation through SearchParams.searchClsParams, then set the verbose
 * level. Multi-search expects a "responses" list in the reply and turns each element into its own
 * QueryResponse.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.common.QueryResponse;
import co.mirivo.abaci.client.util.BaseSerializer;
import co.mirivo.abaci.client.util.CommonUtil;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Handles search service
 */
public interface SearchModule {

    default <T, C extends Builder<T>> List<QueryResponse> multiSearch(
            List<String> payloads, SearchParams.Builder params, Class<C> cls) {

        return multiSearch(payloads, params, (Map<String, Object> res) -> Builder.buildWith(res, cls, true));
    }

    default List<QueryResponse> multiSearch(
            List<String> payloads, SearchParams.Builder params, Function<Map<String, Object>, ?> wrapper) {

        Map<String, Object> result = BaseSerializer.deserialize(multiSearch(payloads, params));
        // Lists.transform returns a lazy view, so each element is deserialized, and its results
        // wrapped, every time it is read. Reading one element twice builds it twice, and the list
        // does not accept additions.
        return Lists.transform(CommonUtil.mapListValue(result, "responses"),
                (Map<String, Object> m) -> QueryResponse.deserResponse(m, wrapper));
    }

    String multiSearch(List<String> payloads, SearchParams.Builder params);

    default <T, C extends Builder<T>> QueryResponse search(
            String payload, Class<C> cls, Verbose verb) {

        // Only realm, repository and verbose are set here; scroll time, flattenAgg and header stay
        // null.
        return search(payload, SearchParams.searchClsParams(Builder.builtClass(cls)).verbose(verb), cls);
    }

    default <T, C extends Builder<T>> QueryResponse searchRaw(
            String payload, SearchParams.Builder params) {

        // The identity wrapper leaves each result as the deserialized map.
        return search(payload, params, m -> m);
    }

    default <T, C extends Builder<T>> QueryResponse search(
            String payload, SearchParams.Builder params, Class<C> cls) {

        return search(payload, params, (Map<String, Object> res) -> Builder.buildWith(res, cls, true));
    }

    default QueryResponse search(
            String payload, SearchParams.Builder params, Function<Map<String, Object>, ?> wrapper) {

        return QueryResponse.deserResponse(BaseSerializer.deserialize(search(payload, params)), wrapper);
    }

    String search(String payload, SearchParams.Builder params);

    default <T, C extends Builder<T>> QueryResponse scroll(
            String scrollId, Class<C> cls, Verbose verb) {

        // Builds the same class-derived params as search, so no scroll time is set unless the
        // caller passes its own Builder.
        return scroll(scrollId, SearchParams.searchClsParams(Builder.builtClass(cls)).verbose(verb), cls);
    }

    default <T, C extends Builder<T>> QueryResponse scroll(
            String scrollId, SearchParams.Builder params, Class<C> cls) {

        return scroll(scrollId, params, (Map<String, Object> res) -> Builder.buildWith(res, cls, true));
    }

    default <T, C extends Builder<T>> QueryResponse scrollRaw(
            String scrollId, SearchParams.Builder params) {

        return scroll(scrollId, params, m -> m);
    }

    default QueryResponse scroll(
            String scrollId, SearchParams.Builder params, Function<Map<String, Object>, ?> wrapper) {

        return QueryResponse.deserResponse(BaseSerializer.deserialize(scroll(scrollId, params)), wrapper);
    }

    String scroll(String scrollId, SearchParams.Builder params);

    /**
     * Takes the repository and verbose directly instead of a SearchParams.Builder.
     */
    String execFindByKeys(String repository, Collection<String> keys, Verbose verbose);

}
