// Stand-in for Plasmo Voice's Addon annotation.
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Addon {
    String id();

    String name() default "";

    String version();

    String[] authors() default {};
}
