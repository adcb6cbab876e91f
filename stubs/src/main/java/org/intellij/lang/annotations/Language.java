// Stand-in for the host platform's annotations.
package org.intellij.lang.annotations;

import java.lang.annotation.*;

/** The string holds text of the named language. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface Language {
  String value();
}
