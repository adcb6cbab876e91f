package com.intellij.database.util;

import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Qualified names and paths of model objects. */
public final class QNameUtil {
  private QNameUtil() {
  }

  /** The names of the object's parents below the root and its own, joined by dots. */
  public static @NotNull String getQualifiedName(@Nullable DasObject object) {
    ObjectPath path = ObjectPaths.of(object);
    return path == null ? "" : path.getDisplayName();
  }

  /** The objects of the model the path names. */
  public static @NotNull JBIterable<DasObject> findByPath(@Nullable DasModel model, @Nullable ObjectPath path) {
    if (model == null || path == null) return JBIterable.empty();
    JBIterable<DasObject> level = JBIterable.from(model.getModelRoots()).map(o -> (DasObject)o);
    for (ObjectPath p : path.getPaths()) {
      if (p.getKind() == ObjectKind.ROOT) continue;
      ObjectPath step = p;
      level = level.flatten(o -> o.getDasChildren(step.getKind())).filter(o -> step.matches(ObjectPaths.of(o)) || o.getName().equals(step.getName()))
        .map(o -> (DasObject)o);
    }
    return level;
  }
}
