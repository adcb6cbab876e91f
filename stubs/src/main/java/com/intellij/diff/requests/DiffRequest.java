// Stand-in for the host platform: what a diff shows, with its title.
package com.intellij.diff.requests;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

public abstract class DiffRequest extends UserDataHolderBase {
  public abstract @Nullable String getTitle();

  /** Called with true when a diff window takes the request and with false when it lets it go. */
  public void onAssigned(boolean isAssigned) {
  }
}
