package com.intellij.database.dataSource.validation;

import com.intellij.openapi.progress.Progressive;
import com.intellij.openapi.util.NlsContexts;
import org.jetbrains.annotations.NotNull;

/** A task run under a progress that is shown with its name. */
public abstract class NamedProgressive implements Progressive {
  private @NlsContexts.ProgressTitle String myName;

  protected NamedProgressive(@NlsContexts.ProgressTitle @NotNull String name) {
    myName = name;
  }

  public @NlsContexts.ProgressTitle @NotNull String getName() {
    return myName;
  }

  public void setName(@NlsContexts.ProgressTitle @NotNull String name) {
    myName = name;
  }
}
