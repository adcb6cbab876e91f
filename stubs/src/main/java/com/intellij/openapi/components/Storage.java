// Stand-in for the host platform.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One storage file: relative to the project's .idea folder or to the application's options folder; macros per StoragePathMacros. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {
  String value() default "";

  String file() default "";

  RoamingType roamingType() default RoamingType.DEFAULT;

  boolean deprecated() default false;

  /** Splits the state into files of a folder (the stand-in keeps it in one file). */
  Class<? extends StateSplitterEx> stateSplitter() default StateSplitterEx.class;
}
