package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;

/** Paths of model objects. */
public final class ObjectPaths {
  /** Orders paths by their display names. */
  public static final Comparator<ObjectPath> COMPARATOR = Comparator.comparing(ObjectPath::getDisplayName);

  private ObjectPaths() {
  }

  /** The path of the object: the names and kinds of its ancestors below the root and its own. */
  @Contract("null -> null; !null -> !null")
  /** The search path of the namespaces' paths, in their order (the ones of no path left out); null for none. */
  public static @Nullable SearchPath of(@NotNull java.util.List<? extends DasObject> namespaces) {
    java.util.List<ObjectPath> paths = new java.util.ArrayList<>();
    for (DasObject o : namespaces) {
      ObjectPath p = o == null ? null : of(o);
      if (p != null) paths.add(p);
    }
    return paths.isEmpty() ? null : SearchPath.of(paths);
  }

  public static <T extends DasObject> @Nullable ObjectPath of(@Nullable T object) {
    if (object == null) return null;
    if (object.getKind() == ObjectKind.ROOT) return ObjectPath.ROOT;
    DasObject parent = object.getDasParent();
    ObjectPath parentPath = parent == null || parent.getKind() == ObjectKind.ROOT ? null : of(parent);
    return ObjectPath.create(object.getName(), object.getKind(), false, null, parentPath);
  }

  /** The search path whose current namespace is the object's. */
  public static @Nullable SearchPath searchPathOf(@Nullable DasObject namespace) {
    return namespace == null ? null : SearchPath.of(of(namespace));
  }

  public static @NotNull ObjectPath getIdentity(@NotNull ObjectPath path) {
    return path;
  }

  /** The object's identity as text: its name, with its kind's code when withKinds, after its parents' (up to the root) when qualified. */
  public static @NotNull String getIdentity(@NotNull DasObject object, boolean withKinds, boolean qualified) {
    String own = withKinds ? object.getKind().code() + ":" + object.getName() : object.getName();
    DasObject parent = qualified ? object.getDasParent() : null;
    return parent == null || parent.getKind() == ObjectKind.ROOT ? own : getIdentity(parent, withKinds, true) + "/" + own;
  }

  public static int compare(@Nullable ObjectPath a, @Nullable ObjectPath b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return COMPARATOR.compare(a, b);
  }
}
