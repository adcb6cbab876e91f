package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;

/** An object of a database model: a schema, a table, a column... with its parent and children. */
public interface DasObject extends DasNamed {
  /** Orders objects by kind, then by name, numbers inside names compared as numbers. */
  Comparator<DasObject> NATURAL_COMPARATOR = Comparator.comparing(DasObject::getKind)
    .thenComparing(DasObject::getName, DasObject::compareNaturally);

  @NotNull String getName();

  @NotNull ObjectKind getKind();

  @Nullable String getComment();

  @Nullable DasObject getDasParent();

  /** The children of the given kind, or all of them for null. */
  @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind);

  private static int compareNaturally(@NotNull String a, @NotNull String b) {
    int i = 0, j = 0;
    while (i < a.length() && j < b.length()) {
      char ca = a.charAt(i), cb = b.charAt(j);
      if (Character.isDigit(ca) && Character.isDigit(cb)) {
        int si = i, sj = j;
        while (i < a.length() && Character.isDigit(a.charAt(i))) i++;
        while (j < b.length() && Character.isDigit(b.charAt(j))) j++;
        int c = new java.math.BigInteger(a.substring(si, i)).compareTo(new java.math.BigInteger(b.substring(sj, j)));
        if (c != 0) return c;
      }
      else {
        int c = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
        if (c != 0) return c;
        i++;
        j++;
      }
    }
    return Integer.compare(a.length() - i, b.length() - j);
  }
}
