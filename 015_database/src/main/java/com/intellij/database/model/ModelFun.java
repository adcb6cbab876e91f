package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Helpers over models. */
public final class ModelFun {
  private ModelFun() {
  }

  public static @NotNull ObjectPath getObjectPath(@NotNull BasicElement element) {
    return ObjectPaths.of(element);
  }

  /** The elements by their models, the models and each model's elements in the order the elements come in. */
  public static @NotNull Map<com.intellij.database.model.basic.BasicModel, List<BasicElement>> groupByModel(@NotNull Collection<? extends BasicElement> elements) {
    Map<com.intellij.database.model.basic.BasicModel, List<BasicElement>> result = new LinkedHashMap<>();
    for (BasicElement e : elements) result.computeIfAbsent(e.getModel(), m -> new ArrayList<>()).add(e);
    return result;
  }

  /** The element or its nearest ancestor that introspection refreshes on its own: a major object (a table, a view) or a namespace. */
  public static @NotNull BasicElement enclosingMajorObjectOrIntrospectableArea(@NotNull BasicElement element) {
    for (BasicElement e = element; e != null; e = e.getParent()) {
      if (e instanceof com.intellij.database.model.basic.BasicMajorObject || e instanceof com.intellij.database.model.basic.BasicNamespace) return e;
    }
    return element;
  }

  /** Whether the servers of the DBMS hold several databases, each with schemas. */
  public static boolean isMultiDatabase(@NotNull Dbms dbms) {
    return !Dbms.MYSQL_LIKE.contains(dbms) && dbms != Dbms.SQLITE;
  }

  /** The current schema of a database. */
  public static @Nullable BasicSchema getCurrentSchema(@NotNull com.intellij.database.model.basic.BasicDatabase database) {
    return database.getSchemas().find(BasicSchema::isCurrent);
  }

  /** The current schema of the model: the current schema of the current database. */
  public static @Nullable BasicSchema getCurrentSchema(@Nullable com.intellij.database.model.basic.BasicModel model) {
    if (model == null) return null;
    return model.basicTraverser().traverse().filter(BasicSchema.class).filter(s -> s.isCurrent()).first();
  }

  /** The explicit introspection level that holds for the element: the one of the nearest multi-level area holding it that has one. */
  public static @Nullable com.intellij.database.model.properties.Level effectiveExplicitIntrospectionLevel(@Nullable BasicElement element) {
    for (BasicElement e = element; e != null; e = e.getParent()) {
      if (e instanceof com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea area && area.getExplicitIntrospectionLevel() != null) {
        return area.getExplicitIntrospectionLevel();
      }
    }
    return null;
  }
}
