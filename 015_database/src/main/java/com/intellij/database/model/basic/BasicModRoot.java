package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;

/** The root of a changeable model. */
public interface BasicModRoot extends BasicModElement, BasicRoot {
  BasicMetaPropertyId<Dbms> DBMS = BasicMetaPropertyId.create("Dbms", BasicMetaType.createType(Dbms.class, Dbms::byName, Dbms::getName),
                                                              "property.Dbms.title");
  BasicMetaPropertyId<Version> SERVER_VERSION = BasicMetaPropertyId.create(
    "ServerVersion", BasicMetaType.createType(Version.class, Version::of, Version::toString), "property.ServerVersion.title");

  void setServerVersion(@NotNull Version version);

  /** The model with the alternative elements (the other side of a comparison), made on demand. */
  @NotNull BasicModModel getAltModel();
}
