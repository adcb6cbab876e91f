package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kinds of database objects that Go to Database Object filters by and names in its commands ("/tables", "/db.tables"):
 * each a group of object kinds; OTHER holds every kind no other category names.
 */
public enum DbObjectCategory {
  DATABASES("databases", ObjectKind.DATABASE),
  SCHEMAS("schemas", ObjectKind.SCHEMA, ObjectKind.EXTERNAL_SCHEMA),
  TABLES("tables", ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.VIRTUAL_TABLE, ObjectKind.MAT_LOG),
  VIEWS("views", ObjectKind.VIEW),
  COLUMNS("columns", ObjectKind.COLUMN),
  CONSTRAINTS("constraints", ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.DEFAULT),
  INDICES("indices", ObjectKind.INDEX),
  TRIGGERS("triggers", ObjectKind.TRIGGER),
  ROUTINES("routines", ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.MACRO, ObjectKind.METHOD, ObjectKind.PACKAGE),
  SEQUENCES("sequences", ObjectKind.SEQUENCE),
  TYPES("types", ObjectKind.OBJECT_TYPE, ObjectKind.TABLE_TYPE, ObjectKind.COLLECTION_TYPE, ObjectKind.ALIAS_TYPE),
  SERVERS("servers", ObjectKind.SERVER, ObjectKind.LINKED_SERVER, ObjectKind.FOREIGN_DATA_WRAPPER, ObjectKind.USER_MAPPING),
  ROLES("roles", ObjectKind.USER, ObjectKind.ROLE, ObjectKind.GROUP),
  OTHER("other", ObjectKind.UNKNOWN_OBJECT);

  private final String myId;
  private final List<ObjectKind> myKinds;

  DbObjectCategory(@NotNull String id, ObjectKind @NotNull ... kinds) {
    myId = id;
    myKinds = List.of(kinds);
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull String getDisplayName() {
    return StringUtil.capitalize(myId);
  }

  public @Nullable Icon getIcon() {
    return DbPresentationCore.getIcon(myKinds.get(0));
  }

  public static @NotNull DbObjectCategory detect(@NotNull ObjectKind kind) {
    for (DbObjectCategory category : values()) {
      if (category.myKinds.contains(kind)) return category;
    }
    return OTHER;
  }
}
