package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Helpers over data sources and their objects. */
public final class DbUtil {
  private DbUtil() {
  }

  /** The name, or the name with the smallest number appended ({@code name (2)}) that none of the names is. */
  public static @NotNull String generateUniqueName(@NotNull String name, @NotNull Collection<String> existingNames) {
    if (!existingNames.contains(name)) return name;
    for (int i = 2; ; i++) {
      String candidate = name + " (" + i + ")";
      if (!existingNames.contains(candidate)) return candidate;
    }
  }

  /** A name for a new data source of the project, the name unless another data source has it. */
  public static @NotNull String generateUniqueDataSourceName(@NotNull Project project, @NotNull String name) {
    Set<String> names = getDataSources(project).stream().map(DbDataSource::getName).collect(Collectors.toSet());
    return generateUniqueName(name, names);
  }

  public static @NotNull List<DbDataSource> getDataSources(@NotNull Project project) {
    return DbPsiFacade.getInstance(project).getDataSources();
  }

  /** The model object behind a PSI element (or the object itself). */
  public static @Nullable DasObject getDasObject(@Nullable Object element) {
    if (element instanceof DbElement e && e.getDelegate() instanceof DasObject d) return d;
    return element instanceof DasObject d ? d : null;
  }
}
