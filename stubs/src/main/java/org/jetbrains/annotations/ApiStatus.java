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

  /** The element is internal to its product. */
  @Retention(RetentionPolicy.CLASS)
  public @interface Internal {}

  /** The element is to be implemented or overridden, not called, outside its product. */
  @Retention(RetentionPolicy.CLASS)
  public @interface OverrideOnly {}

  /** The element may change or go away. */
  @Retention(RetentionPolicy.CLASS)
  public @interface Experimental {}

  /** The element is kept for old callers; new code uses its replacement. */
  @Retention(RetentionPolicy.CLASS)
  public @interface Obsolete {}
}
