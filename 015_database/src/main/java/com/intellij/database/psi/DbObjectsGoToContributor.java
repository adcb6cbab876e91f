package com.intellij.database.psi;

import com.intellij.database.DatabaseBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The database objects' go-to contributor of Go to Database Object: the base's names and items, named as database objects.
 */
public class DbObjectsGoToContributor extends DbObjectsGoToContributorBase {
  /** What the items are called in the search's prompt. */
  public @NotNull String getElementKind() {
    return DatabaseBundle.message("go.to.database.object");
  }
}
