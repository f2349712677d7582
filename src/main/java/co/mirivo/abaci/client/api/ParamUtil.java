/*
 * Reads the Modeled annotation from a class and works out the model name from it.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.util.CommonUtil;

import java.util.Objects;

abstract class ParamUtil {

    static String modelName(Class<?> cls) {
        Modeled modeled = modeled(cls);
        return modelName(modeled, cls);
    }

    static String modelName(Modeled modeled, Class<?> cls) {
        // Candidates in order are name, then value, then the simple class name, with empty strings
        // treated as unset. For example, @Modeled(value = "order") on class Invoice gives "order".
        return CommonUtil.nonNull(
                CommonUtil.emptyAsNull(modeled.name()),
                CommonUtil.emptyAsNull(modeled.value()),
                cls.getSimpleName());
    }

    static Modeled modeled(Class<?> cls) {
        // A class without Modeled fails here with a NullPointerException whose message names the
        // class.
        return Objects.requireNonNull(cls.getAnnotation(Modeled.class), "class is not modeled " + cls);
    }

}
