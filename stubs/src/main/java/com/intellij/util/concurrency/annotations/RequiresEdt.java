// Stand-in for the host platform.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.*;

/** The method must be called on the event dispatch thread. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.PARAMETER})
public @interface RequiresEdt {
  boolean generateAssertion() default true;
}
