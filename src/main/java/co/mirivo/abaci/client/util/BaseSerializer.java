package co.mirivo.abaci.client.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * One JSON mapper for the whole client. It reads and writes fields, not getters and setters, so
 * an entity and its builder map onto the same record.
 */
public abstract class BaseSerializer {

    public static final ObjectMapper MAPPER = new ObjectMapper()
        .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() {};

    @SneakyThrows
    public static String serialize(Object obj) {
        return MAPPER.writeValueAsString(obj);
    }

    public static String serializeList(Collection<?> objs) {
        return serialize(objs);
    }

    @SneakyThrows
    public static Map<String, Object> deserialize(String json) {
        return MAPPER.readValue(json, MAP_TYPE);
    }

    @SneakyThrows
    public static Map<String, Object> deserialize(InputStream json) {
        return MAPPER.readValue(json, MAP_TYPE);
    }
}
