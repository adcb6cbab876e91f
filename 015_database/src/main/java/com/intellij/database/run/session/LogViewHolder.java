// Stand-in for the data grid platform: what has a log view (a console, a data editor's client).
package com.intellij.database.run.session;

import org.jetbrains.annotations.NotNull;

public interface LogViewHolder<Owner extends LogViewOwner> {
  @NotNull LogView<Owner> getView();
}
