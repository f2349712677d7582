package co.mirivo.abaci.client.common;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Value;
import lombok.val;

/**
 * One search reply: the total, the scroll id while a scroll has more, and the hits, each passed
 * through the caller's wrapper.
 */
@Value
public class QueryResponse {

    long total;
    String scrollId;
    List<?> hits;

    @SuppressWarnings("unchecked")
    public static QueryResponse deserResponse(Map<String, Object> res, Function<Map<String, Object>, ?> wrapper) {
        val hits = (List<Map<String, Object>>) res.get("hits");
        return new QueryResponse(((Number) res.get("total")).longValue(), (String) res.get("scrollId"),
            hits.stream().map(wrapper).collect(Collectors.toList()));
    }
}
