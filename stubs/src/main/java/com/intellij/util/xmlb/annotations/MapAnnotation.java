// Stand-in for the host platform: how a map property is serialized.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapAnnotation {
  boolean surroundWithTag() default true;

  String keyAttributeName() default "key";

  String valueAttributeName() default "value";

  String entryTagName() default "entry";

  boolean surroundKeyWithTag() default true;

  boolean surroundValueWithTag() default true;

  boolean sortBeforeSave() default true;
}
