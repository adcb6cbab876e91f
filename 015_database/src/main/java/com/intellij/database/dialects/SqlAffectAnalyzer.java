package com.intellij.database.dialects;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.introspection.Impactees;
import com.intellij.database.util.SearchPath;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Tells which objects a script changes, so that only those are introspected again (database systems contribute one). */
public interface SqlAffectAnalyzer {
  DbmsExtension<SqlAffectAnalyzer> EP = new DbmsExtension<>("com.intellij.database.sqlAffectAnalyzer");

  static @NotNull DbmsExtension<SqlAffectAnalyzer> getEP() {
    return EP;
  }

  @NotNull Impactees determineAffectedObjects(@NotNull LocalDataSource dataSource, @NotNull List<PsiElement> script, @Nullable SearchPath searchPath);
}
