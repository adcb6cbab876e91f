package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An extension installed in a database (PostgreSQL's), with the references to the objects it brought. */
public interface BasicExtension extends BasicNamedElement {
  @NotNull List<MemberRefInfo> getMemberRefInfos();

  /** A reference to an object the extension brought. */
  interface MemberRefInfo {
    boolean matches(@NotNull BasicElement element);
  }
}
