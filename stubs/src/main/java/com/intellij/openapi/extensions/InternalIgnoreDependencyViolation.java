// Stand-in for the host platform's annotations.
package com.intellij.openapi.extensions;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface InternalIgnoreDependencyViolation {
}
