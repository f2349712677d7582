package co.mirivo.abaci.client.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public abstract class CommonUtil {

    /**
     * The first value that is not null, or null when all are.
     */
    @SafeVarargs
    public static <T> T nonNull(T... values) {
        return Arrays.stream(values).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public static String emptyAsNull(String value) {
        return Strings.emptyToNull(value);
    }

    /**
     * STRICT_SAVE gives strict_save.
     */
    public static String nullOrLower(Enum<?> value) {
        return value == null ? null : value.name().toLowerCase(Locale.ROOT);
    }

    public static String parent(Object ent) {
        return Objects.toString(fieldValue(ent, "parent"), null);
    }

    public static Object timestamp(Object ent) {
        return fieldValue(ent, "timestamp");
    }

    /**
     * Fails, naming the entity's class, when it has no id.
     */
    public static String reqdId(Object ent) {
        return Preconditions.checkNotNull(Objects.toString(fieldValue(ent, "id"), null), "no id in %s", ent.getClass());
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> mapListValue(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.get(key);
    }

    public static void stopThreadPool(ExecutorService pool) {
        MoreExecutors.shutdownAndAwaitTermination(pool, 10, TimeUnit.SECONDS);
    }

    /**
     * The value of the named field, declared in the object's class or a superclass; null when there is
     * no such field.
     */
    @SneakyThrows
    private static Object fieldValue(Object obj, String name) {
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field.get(obj);
                }
            }
        }
        return null;
    }
}
