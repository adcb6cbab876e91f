package com.intellij.database.model.jdbc;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.*;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.Version;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The model introspection builds from JDBC metadata: the server, its databases and schemas, their tables, views and routines. */
public final class JdbcModel implements BasicModel {
  static final BasicMetaObject<Root> ROOT = new BasicMetaObject<>(ObjectKind.ROOT, Root.class, null);
  static final BasicMetaObject<Database> DATABASE = new BasicMetaObject<>(ObjectKind.DATABASE, Database.class, ROOT);
  static final BasicMetaObject<Schema> SCHEMA = new BasicMetaObject<>(ObjectKind.SCHEMA, Schema.class, DATABASE);
  static final BasicMetaObject<Table> TABLE = new BasicMetaObject<>(ObjectKind.TABLE, Table.class, SCHEMA);
  static final BasicMetaObject<View> VIEW = new BasicMetaObject<>(ObjectKind.VIEW, View.class, SCHEMA);
  static final BasicMetaObject<Routine> ROUTINE = new BasicMetaObject<>(ObjectKind.ROUTINE, Routine.class, SCHEMA);
  static final BasicMetaObject<Column> COLUMN = new BasicMetaObject<>(ObjectKind.COLUMN, Column.class, TABLE);
  static final BasicMetaObject<Key> KEY = new BasicMetaObject<>(ObjectKind.KEY, Key.class, TABLE);
  static final BasicMetaObject<ForeignKey> FOREIGN_KEY = new BasicMetaObject<>(ObjectKind.FOREIGN_KEY, ForeignKey.class, TABLE);
  static final BasicMetaObject<Index> INDEX = new BasicMetaObject<>(ObjectKind.INDEX, Index.class, TABLE);
  static final BasicMetaObject<Column> VIEW_COLUMN = new BasicMetaObject<>(ObjectKind.COLUMN, Column.class, VIEW);
  /** A server without databases (MariaDB, MySQL) holds its schemas at the root. */
  static final BasicMetaObject<Schema> ROOT_SCHEMA = new BasicMetaObject<>(ObjectKind.SCHEMA, Schema.class, ROOT);
  private static final BasicMetaModel<Root> META_MODEL = new BasicMetaModel<>(ROOT);

  private final Root myRoot;

  public JdbcModel(@NotNull Dbms dbms, @NotNull Version serverVersion) {
    myRoot = new Root(this, dbms, serverVersion);
  }

  @Override
  public @NotNull Root getRoot() {
    return myRoot;
  }

  @Override
  public @NotNull BasicMetaModel<?> getMetaModel() {
    return META_MODEL;
  }

  /** The meta model of the models introspection builds (one for every DBMS: they are read through JDBC alike). */
  public static @NotNull BasicMetaModel<?> metaModel() {
    return META_MODEL;
  }

  /** What every element has: a name, a comment, a parent and children. */
  public abstract static class Element implements BasicNamedElement {
    private final JdbcModel myModel;
    private final @Nullable Element myParent;
    private final BasicMetaObject<?> myMeta;
    private final String myName;
    private @Nullable String myComment;
    private final List<Element> myChildren = new ArrayList<>();

    Element(@NotNull JdbcModel model, @Nullable Element parent, @NotNull BasicMetaObject<?> meta, @NotNull String name) {
      myModel = model;
      myParent = parent;
      myMeta = meta;
      myName = name;
      if (parent != null) parent.myChildren.add(this);
    }

    @Override
    public @NotNull JdbcModel getModel() {
      return myModel;
    }

    @Override
    public @Nullable Element getParent() {
      return myParent;
    }

    @Override
    public @NotNull BasicMetaObject<?> getMetaObject() {
      return myMeta;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return myMeta.kind;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    public void setComment(@Nullable String comment) {
      myComment = comment == null || comment.isEmpty() ? null : comment;
    }

    @Override
    public @NotNull JBIterable<Element> getChildren() {
      return JBIterable.from(myChildren).sort((a, b) -> a.getKind().compareTo(b.getKind()));
    }

    @Override
    public @NotNull JBIterable<Element> getDasChildren(@Nullable ObjectKind kind) {
      return kind == null ? getChildren() : JBIterable.from(myChildren).filter(c -> c.getKind() == kind);
    }

    <T> @NotNull JBIterable<T> children(@NotNull Class<T> type) {
      return JBIterable.from(myChildren).filter(type);
    }

    @Override
    public String toString() {
      return getKind().code() + " " + myName;
    }
  }

  public static final class Root extends Element implements BasicRoot {
    private final Dbms myDbms;
    private final Version myVersion;

    Root(JdbcModel model, Dbms dbms, Version version) {
      super(model, null, ROOT, "");
      myDbms = dbms;
      myVersion = version;
    }

    @Override
    public @NotNull Dbms getDbms() {
      return myDbms;
    }

    @Override
    public @NotNull Version getServerVersion() {
      return myVersion;
    }

    @Override
    public @NotNull JBIterable<Database> getDatabases() {
      return children(Database.class);
    }

    public @NotNull Database addDatabase(@NotNull String name, boolean current) {
      return new Database(this, name, current);
    }

    public @NotNull Schema addSchema(@NotNull String name, boolean current) {
      return new Schema(this, ROOT_SCHEMA, name, current);
    }
  }

  public static final class Database extends Element implements BasicDatabase {
    private final boolean myCurrent;

    Database(Root root, String name, boolean current) {
      super(root.getModel(), root, DATABASE, name);
      myCurrent = current;
    }

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public @NotNull JBIterable<Schema> getSchemas() {
      return children(Schema.class);
    }

    public @NotNull Schema addSchema(@NotNull String name, boolean current) {
      return new Schema(this, SCHEMA, name, current);
    }
  }

  public static final class Schema extends Element implements BasicSchema {
    private final boolean myCurrent;

    Schema(Element parent, BasicMetaObject<Schema> meta, String name, boolean current) {
      super(parent.getModel(), parent, meta, name);
      myCurrent = current;
    }

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public @Nullable Database getDatabase() {
      return getParent() instanceof Database d ? d : null;
    }

    public @NotNull Table addTable(@NotNull String name, boolean system) {
      return new Table(this, name, system);
    }

    public @NotNull View addView(@NotNull String name, boolean system) {
      return new View(this, name, system);
    }

    public @NotNull Routine addRoutine(@NotNull String name, boolean function) {
      return new Routine(this, name, function);
    }
  }

  /** A table or a view. */
  public abstract static class TableOrView extends Element implements BasicTableOrView {
    private final boolean mySystem;

    TableOrView(Schema schema, BasicMetaObject<?> meta, String name, boolean system) {
      super(schema.getModel(), schema, meta, name);
      mySystem = system;
    }

    @Override
    public @Nullable Schema getSchema() {
      return (Schema)getParent();
    }

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public boolean isTemporary() {
      return false;
    }

    @Override
    public @NotNull JBIterable<Column> getColumns() {
      return children(Column.class);
    }

    public @NotNull Column addColumn(@NotNull String name, @NotNull String type, boolean notNull, @Nullable String defaultValue, short position) {
      return new Column(this, name, type, notNull, defaultValue, position);
    }
  }

  public static final class Table extends TableOrView implements BasicTable {
    Table(Schema schema, String name, boolean system) {
      super(schema, TABLE, name, system);
    }

    @Override
    public @NotNull JBIterable<Key> getKeys() {
      return children(Key.class);
    }

    @Override
    public @NotNull JBIterable<ForeignKey> getForeignKeys() {
      return children(ForeignKey.class);
    }

    @Override
    public @NotNull JBIterable<Index> getIndices() {
      return children(Index.class);
    }

    public @NotNull Key addKey(@NotNull String name, @NotNull List<String> columns, boolean primary) {
      return new Key(this, name, columns, primary);
    }

    public @NotNull ForeignKey addForeignKey(@NotNull String name, @NotNull List<String> columns, @Nullable String refSchema,
                                             @NotNull String refTable, @NotNull List<String> refColumns) {
      return new ForeignKey(this, name, columns, refSchema, refTable, refColumns);
    }

    public @NotNull Index addIndex(@NotNull String name, @NotNull List<String> columns, boolean unique) {
      return new Index(this, name, columns, unique);
    }
  }

  public static final class View extends TableOrView implements BasicView {
    View(Schema schema, String name, boolean system) {
      super(schema, VIEW, name, system);
    }
  }

  public static final class Column extends Element implements BasicTableColumn {
    private final String myType;
    private final boolean myNotNull;
    private final String myDefault;
    private final short myPosition;

    Column(TableOrView table, String name, String type, boolean notNull, String defaultValue, short position) {
      super(table.getModel(), table, table instanceof View ? VIEW_COLUMN : COLUMN, name);
      myType = type;
      myNotNull = notNull;
      myDefault = defaultValue;
      myPosition = position;
    }

    @Override
    public @NotNull TableOrView getTable() {
      return (TableOrView)getParent();
    }

    @Override
    public @NotNull String getTypeName() {
      return myType;
    }

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public @Nullable String getDefault() {
      return myDefault;
    }

    @Override
    public short getPosition() {
      return myPosition;
    }
  }

  public static final class Key extends Element implements BasicKey, com.intellij.database.model.DasTableKey {
    private final List<String> myColumns;
    private final boolean myPrimary;
    private final Table myTable;

    Key(Table table, String name, List<String> columns, boolean primary) {
      super(table.getModel(), table, KEY, name);
      myColumns = List.copyOf(columns);
      myPrimary = primary;
      myTable = table;
    }

    @Override
    public @NotNull Table getTable() {
      return myTable;
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return myColumns;
    }

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }
  }

  public static final class ForeignKey extends Element implements BasicForeignKey {
    private final List<String> myColumns;
    private final String myRefSchema;
    private final String myRefTable;
    private final List<String> myRefColumns;

    ForeignKey(Table table, String name, List<String> columns, String refSchema, String refTable, List<String> refColumns) {
      super(table.getModel(), table, FOREIGN_KEY, name);
      myColumns = List.copyOf(columns);
      myRefSchema = refSchema;
      myRefTable = refTable;
      myRefColumns = List.copyOf(refColumns);
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return myColumns;
    }

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchema;
    }

    @Override
    public @NotNull String getRefTableName() {
      return myRefTable;
    }

    @Override
    public @NotNull List<String> getRefColumnNames() {
      return myRefColumns;
    }
  }

  public static final class Index extends Element implements BasicIndex {
    private final List<String> myColumns;
    private final boolean myUnique;

    Index(Table table, String name, List<String> columns, boolean unique) {
      super(table.getModel(), table, INDEX, name);
      myColumns = List.copyOf(columns);
      myUnique = unique;
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return myColumns;
    }

    @Override
    public boolean isUnique() {
      return myUnique;
    }
  }

  public static final class Routine extends Element implements BasicRoutine {
    private final boolean myFunction;

    Routine(Schema schema, String name, boolean function) {
      super(schema.getModel(), schema, ROUTINE, name);
      myFunction = function;
    }

    @Override
    public @Nullable Schema getSchema() {
      return (Schema)getParent();
    }

    @Override
    public boolean isFunction() {
      return myFunction;
    }
  }
}
