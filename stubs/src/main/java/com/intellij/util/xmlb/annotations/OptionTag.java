// Stand-in for the host platform: serializes a property as an option tag of that name.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OptionTag {
  String value() default "";

  String tag() default "option";

  String nameAttribute() default "name";

  String valueAttribute() default "value";
}
