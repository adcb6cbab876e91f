// Stand-in for the host platform's annotations.
package org.jetbrains.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The element is meant for tests only. */
@Retention(RetentionPolicy.CLASS)
public @interface TestOnly {}
