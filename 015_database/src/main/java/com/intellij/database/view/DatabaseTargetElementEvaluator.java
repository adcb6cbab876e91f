package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.navigation.NavigationItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where Go to Declaration takes a database object: its editor (a table's data, a view's). */
public final class DatabaseTargetElementEvaluator {
  private DatabaseTargetElementEvaluator() {
  }

  public static @Nullable NavigationItem getGotoDeclarationTarget(@NotNull DbElement element) {
    return DbNavigationUtils.createToSourceNavigatable(element);
  }
}
