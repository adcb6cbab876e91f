// Stand-in for the host platform.
package com.intellij.openapi.options;

/** A settings page with an id. */
public interface ConfigurableWithId extends Configurable {
  String getId();
}
