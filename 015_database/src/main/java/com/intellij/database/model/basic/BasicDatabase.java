package com.intellij.database.model.basic;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** A database (a catalog) of the server. */
public interface BasicDatabase extends BasicNamespace, BasicNamespaceOwner {
  @NotNull JBIterable<? extends BasicSchema> getSchemas();
}
