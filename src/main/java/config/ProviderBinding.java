/*
 * Runtime-retained annotation naming a class through with, which defaults to Config.
 */
package config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderBinding {
    Class with() default Config.class;

}
