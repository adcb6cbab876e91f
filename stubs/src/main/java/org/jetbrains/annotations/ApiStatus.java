// Stand-in for the host platform's annotations.
package org.jetbrains.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ApiStatus {
  private ApiStatus() {}

  /** The element is deprecated and will be removed. */
  @Retention(RetentionPolicy.CLASS)
  public @interface ScheduledForRemoval {
    String inVersion() default "";
  }
}
