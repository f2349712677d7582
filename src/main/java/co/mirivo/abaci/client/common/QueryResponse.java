package co.mirivo.abaci.client.common;

import co.mirivo.abaci.client.util.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Value;

/**
 * One search reply: the total, the scroll id while a scroll has more, and the hits, each passed
 * through the caller's wrapper.
 */
@Value
public class QueryResponse {

    long total;
    String scrollId;
    List<?> hits;

    public static QueryResponse deserResponse(Map<String, Object> res, Function<Map<String, Object>, ?> wrapper) {
        return new QueryResponse(((Number) res.get("total")).longValue(), (String) res.get("scrollId"),
            CommonUtil.mapListValue(res, "hits").stream().map(wrapper).collect(Collectors.toList()));
    }
}
