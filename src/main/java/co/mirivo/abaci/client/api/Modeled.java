/*
 * A runtime type annotation that ParamUtil reads to get a model name, realm and repository. Each
 * member defaults to an empty string.
 */
package co.mirivo.abaci.client.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Modeled {

    String name() default "";

    String value() default "";

    String realm() default "";

    String repository() default "";

}
