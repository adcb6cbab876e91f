package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The path of a database object by the names and kinds of its ancestors: {@code database.schema.table}. Immutable. */
public final class ObjectPath {
  /** The path of the root, the parent of every path. */
  public static final ObjectPath ROOT = new ObjectPath("", ObjectKind.ROOT, false, null, null);

  private final String myName;
  private final ObjectKind myKind;
  private final boolean myQuoted;
  private final @Nullable String myIdentity;
  private final @Nullable ObjectPath myParent;
  /** The kind of the object named (as {@link #getKind}). */
  public final @NotNull ObjectKind kind;
  /** The path of the object's parent; null at the top (as {@link #getParent}). */
  public final @Nullable ObjectPath parent;

  private ObjectPath(@NotNull String name, @NotNull ObjectKind kind, boolean quoted, @Nullable String identity, @Nullable ObjectPath parent) {
    myName = name;
    myKind = kind;
    myQuoted = quoted;
    myIdentity = identity;
    myParent = parent;
    this.kind = kind;
    this.parent = parent;
  }

  /** A path of the object named so under the parent; the identity tells apart objects of one name (overloaded routines). */
  public static @NotNull ObjectPath create(@NotNull String name, @NotNull ObjectKind kind, boolean quoted, @Nullable String identity,
                                           @Nullable ObjectPath parent) {
    return new ObjectPath(name, kind, quoted, identity, parent == ROOT ? null : parent);
  }

  public static @NotNull ObjectPath create(@NotNull String name, @NotNull ObjectKind kind) {
    return create(name, kind, false, null, null);
  }

  /** The path of the object named so under this one. */
  public @NotNull ObjectPath append(@NotNull String name, @NotNull ObjectKind kind, boolean quoted, @Nullable String identity) {
    return create(name, kind, quoted, identity, this);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull ObjectKind getKind() {
    return myKind;
  }

  public boolean isQuoted() {
    return myQuoted;
  }

  public @Nullable String getIdentity() {
    return myIdentity;
  }

  public @Nullable ObjectPath getParent() {
    return myParent;
  }

  public int size() {
    return myParent == null ? 1 : myParent.size() + 1;
  }

  /** The paths from the outermost to this one. */
  public @NotNull List<ObjectPath> getPaths() {
    List<ObjectPath> res = new ArrayList<>();
    for (ObjectPath p = this; p != null; p = p.myParent) res.add(0, p);
    return res;
  }

  /** Folds this path and its ancestors, innermost first, into one value: {@code fun(result so far, path)} from {@code initial}. */
  public <T> T reduce(T initial, @NotNull java.util.function.BiFunction<? super T, ? super ObjectPath, ? extends T> fun) {
    T res = initial;
    for (ObjectPath p = this; p != null; p = p.myParent) res = fun.apply(res, p);
    return res;
  }

  /** The first ancestor-or-self of the kind. */
  public @Nullable ObjectPath findParent(@NotNull ObjectKind kind, boolean strict) {
    for (ObjectPath p = strict ? myParent : this; p != null; p = p.myParent) {
      if (p.myKind == kind) return p;
    }
    return null;
  }

  /** Whether this path is an ancestor of the other (or, unless strict, the same path), compared as {@link #matches} does. */
  public boolean isAncestorOf(@Nullable ObjectPath other, boolean strict) {
    for (ObjectPath p = other == null ? null : strict ? other.myParent : other; p != null; p = p.myParent) {
      if (matches(p)) return true;
    }
    return false;
  }

  /** Whether the path names the same object: names compared as they are when quoted, else case-insensitively. */
  public boolean matches(@Nullable ObjectPath other) {
    if (other == null || other.myKind != myKind) return false;
    boolean same = myQuoted || other.myQuoted ? myName.equals(other.myName) : myName.equalsIgnoreCase(other.myName);
    if (!same || !Objects.equals(myIdentity, other.myIdentity)) return false;
    return myParent == null ? other.myParent == null : myParent.matches(other.myParent);
  }

  /** The names joined by dots, such as {@code db.public.t}. */
  public @NotNull String getDisplayName() {
    return myParent == null ? myName : myParent.getDisplayName() + "." + myName;
  }

  /** A text that {@link #deserialize} reads back: one {@code kind:quoted:name} part a segment, segments joined by '/'. */
  public @NotNull String serialize() {
    String self = myKind.code() + ":" + (myQuoted ? "q" : "") + (myIdentity == null ? "" : ":" + escape(myIdentity)) + "=" + escape(myName);
    return myParent == null ? self : myParent.serialize() + "/" + self;
  }

  public static @Nullable ObjectPath deserialize(@Nullable String text) {
    if (text == null || text.isEmpty()) return null;
    ObjectPath res = null;
    for (String part : text.split("(?<!\\\\)/")) {
      int eq = part.indexOf('=');
      if (eq < 0) return null;
      String[] head = part.substring(0, eq).split(":", 3);
      ObjectKind kind = ObjectKind.getKind(head[0]);
      if (kind == null) return null;
      boolean quoted = head.length > 1 && head[1].equals("q");
      String identity = head.length > 2 ? unescape(head[2]) : null;
      res = create(unescape(part.substring(eq + 1)), kind, quoted, identity, res);
    }
    return res;
  }

  private static String escape(String s) {
    return s.replace("\\", "\\\\").replace("/", "\\/");
  }

  private static String unescape(String s) {
    return s.replace("\\/", "/").replace("\\\\", "\\");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectPath p && myKind == p.myKind && myQuoted == p.myQuoted && myName.equals(p.myName) &&
           Objects.equals(myIdentity, p.myIdentity) && Objects.equals(myParent, p.myParent);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myKind, myParent);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
