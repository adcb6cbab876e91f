// Stand-in for the host platform.
package com.intellij.ide.caches;

import com.intellij.openapi.extensions.ExtensionPointName;

/** What "Invalidate Caches" clears besides the host's own caches (registered as cachesInvalidator). */
public abstract class CachesInvalidator {
  public static final ExtensionPointName<CachesInvalidator> EP_NAME = ExtensionPointName.create("com.intellij.cachesInvalidator");

  public abstract void invalidateCaches();

  /** The text of its check box in the dialog. */
  public String getDescription() {
    return null;
  }

  public String getComment() {
    return null;
  }

  /** Null when it always runs; else it has a check box, checked at first when true. */
  public Boolean optionalCheckboxDefaultValue() {
    return null;
  }

  public boolean isVisible() {
    return true;
  }
}
