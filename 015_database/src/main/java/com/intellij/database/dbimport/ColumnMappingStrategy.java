package com.intellij.database.dbimport;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Matches the target columns of an import with source columns: first by name (ignoring case and what is no letter or
 * digit), then the targets left with the sources left, in their order.
 */
public final class ColumnMappingStrategy {
  private ColumnMappingStrategy() {
  }

  public static <T extends ColumnDescriptor, S extends ColumnDescriptor> @NotNull Map<T, S> map(@NotNull List<? extends T> targets,
                                                                                            @NotNull List<? extends S> sources) {
    Map<T, S> res = new LinkedHashMap<>();
    List<S> left = new ArrayList<>(sources);
    List<T> unmatched = new ArrayList<>();
    for (T target : targets) {
      S found = null;
      for (S source : left) {
        if (key(source.getName()).equals(key(target.getName()))) {
          found = source;
          break;
        }
      }
      if (found == null) {
        unmatched.add(target);
      }
      else {
        left.remove(found);
        res.put(target, found);
      }
    }
    for (int i = 0; i < unmatched.size() && i < left.size(); i++) {
      res.put(unmatched.get(i), left.get(i));
    }
    return res;
  }

  private static @NotNull String key(@NotNull String name) {
    return name.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT);
  }
}
