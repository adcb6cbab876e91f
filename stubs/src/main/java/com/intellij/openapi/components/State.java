// Stand-in for the host platform.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a persistent component's state and the files it is stored in. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
  String name();

  Storage[] storages() default {};

  SettingsCategory category() default SettingsCategory.OTHER;

  boolean reloadable() default true;

  /** Whether the state's values go to the usage statistics (the stand-in records none). */
  boolean reportStatistic() default true;
  /** Whether the state is read on the UI thread (the stand-in reads every state where it saves). */
  boolean getStateRequiresEdt() default false;
}
