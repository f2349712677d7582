package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.util.BaseSerializer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import lombok.SneakyThrows;
import lombok.val;

/**
 * Implemented by a caller's entity builder: its fields are filled from a record, and build()
 * gives the entity, whose class carries @Modeled.
 */
public interface Builder<T> {

    T build();

    /**
     * Fills a new C from the map and builds it. With ignoreUnknown, keys that C has no field for are
     * skipped; without it they fail.
     */
    @SneakyThrows
    static <T, C extends Builder<T>> T buildWith(Map<String, Object> map, Class<C> cls, boolean ignoreUnknown) {
        val reader = BaseSerializer.MAPPER.readerFor(cls);
        C builder = (ignoreUnknown ? reader.without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES) : reader)
            .readValue(BaseSerializer.MAPPER.<JsonNode>valueToTree(map));
        return builder.build();
    }

    /**
     * The class that C builds: the return type of its build().
     */
    @SuppressWarnings("unchecked")
    @SneakyThrows
    static <T, C extends Builder<T>> Class<T> builtClass(Class<C> cls) {
        return (Class<T>) cls.getMethod("build").getReturnType();
    }
}
