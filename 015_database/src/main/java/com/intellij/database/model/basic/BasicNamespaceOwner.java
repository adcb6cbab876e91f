package com.intellij.database.model.basic;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** An element that holds namespaces: a root holds databases, a database holds schemas. */
public interface BasicNamespaceOwner extends BasicElement {
  default @NotNull JBIterable<? extends BasicNamespace> getNamespaces() {
    return getChildren().filter(BasicNamespace.class);
  }
}
