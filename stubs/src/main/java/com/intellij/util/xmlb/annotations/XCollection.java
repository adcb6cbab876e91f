// Stand-in for the host platform: serializes a collection property (its items as child elements).
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  String propertyElementName() default "";

  String elementName() default "";

  String valueAttributeName() default "value";

  Style style() default Style.v1;

  /** The classes the items may be of (each by its tag). */
  Class<?>[] elementTypes() default {};

  enum Style { v1, v2 }
}
