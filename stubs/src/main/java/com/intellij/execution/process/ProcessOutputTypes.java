// Stand-in for the host platform.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** The streams a process handler reports text on. */
public final class ProcessOutputTypes {
  public static final Key<Object> STDOUT = new Key<>("stdout");
  public static final Key<Object> STDERR = new Key<>("stderr");
  public static final Key<Object> SYSTEM = new Key<>("system");

  private ProcessOutputTypes() {}
}
