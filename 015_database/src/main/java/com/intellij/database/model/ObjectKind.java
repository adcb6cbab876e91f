package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The kind of a database object: a schema, a table, a column... Kinds are compared by identity and ordered by {@link #getOrder()}. */
public final class ObjectKind implements Comparable<ObjectKind> {
  private static final java.util.Map<String, ObjectKind> BY_CODE = new java.util.concurrent.ConcurrentHashMap<>();
  public static final ObjectKind ROOT = new ObjectKind("root", "data source", "data sources", 0);
  public static final ObjectKind DATABASE = new ObjectKind("database", "database", "databases", 1);
  public static final ObjectKind SCHEMA = new ObjectKind("schema", "schema", "schemas", 2);
  public static final ObjectKind EXTERNAL_SCHEMA = new ObjectKind("external_schema", "external schema", "external schemas", 3);
  public static final ObjectKind TABLE = new ObjectKind("table", "table", "tables", 4);
  public static final ObjectKind VIEW = new ObjectKind("view", "view", "views", 5);
  public static final ObjectKind MAT_LOG = new ObjectKind("mat_log", "mat log", "mat logs", 6);
  public static final ObjectKind FOREIGN_TABLE = new ObjectKind("foreign_table", "foreign table", "foreign tables", 7);
  public static final ObjectKind VIRTUAL_TABLE = new ObjectKind("virtual_table", "virtual table", "virtual tables", 8);
  public static final ObjectKind TABLE_TYPE = new ObjectKind("table_type", "table type", "table types", 9);
  public static final ObjectKind COLUMN = new ObjectKind("column", "column", "columns", 10);
  public static final ObjectKind KEY = new ObjectKind("key", "key", "keys", 11);
  public static final ObjectKind FOREIGN_KEY = new ObjectKind("foreign_key", "foreign key", "foreign keys", 12);
  public static final ObjectKind INDEX = new ObjectKind("index", "index", "indexes", 13);
  public static final ObjectKind CHECK = new ObjectKind("check", "check", "checks", 14);
  public static final ObjectKind DEFAULT = new ObjectKind("default", "default", "defaults", 15);
  public static final ObjectKind TRIGGER = new ObjectKind("trigger", "trigger", "triggers", 16);
  public static final ObjectKind RULE = new ObjectKind("rule", "rule", "rules", 17);
  public static final ObjectKind PERIOD = new ObjectKind("period", "period", "periods", 18);
  public static final ObjectKind SEQUENCE = new ObjectKind("sequence", "sequence", "sequences", 19);
  public static final ObjectKind ROUTINE = new ObjectKind("routine", "routine", "routines", 20);
  public static final ObjectKind AGGREGATE = new ObjectKind("aggregate", "aggregate", "aggregates", 21);
  public static final ObjectKind MACRO = new ObjectKind("macro", "macro", "macros", 22);
  public static final ObjectKind METHOD = new ObjectKind("method", "method", "methods", 23);
  public static final ObjectKind ARGUMENT = new ObjectKind("argument", "argument", "arguments", 24);
  public static final ObjectKind PACKAGE = new ObjectKind("package", "package", "packages", 25);
  public static final ObjectKind BODY = new ObjectKind("body", "body", "bodies", 26);
  public static final ObjectKind SYNONYM = new ObjectKind("synonym", "synonym", "synonyms", 27);
  public static final ObjectKind OBJECT_TYPE = new ObjectKind("object_type", "object type", "object types", 28);
  public static final ObjectKind OBJECT_ATTRIBUTE = new ObjectKind("object_attribute", "object attribute", "object attributes", 29);
  public static final ObjectKind COLLECTION_TYPE = new ObjectKind("collection_type", "collection type", "collection types", 30);
  public static final ObjectKind ALIAS_TYPE = new ObjectKind("alias_type", "alias type", "alias types", 31);
  public static final ObjectKind VARIABLE = new ObjectKind("variable", "variable", "variables", 32);
  public static final ObjectKind EXCEPTION = new ObjectKind("exception", "exception", "exceptions", 33);
  public static final ObjectKind USER = new ObjectKind("user", "user", "users", 34);
  public static final ObjectKind ROLE = new ObjectKind("role", "role", "roles", 35);
  public static final ObjectKind GROUP = new ObjectKind("group", "group", "groups", 36);
  public static final ObjectKind USER_MAPPING = new ObjectKind("user_mapping", "user mapping", "user mappings", 37);
  public static final ObjectKind SERVER = new ObjectKind("server", "server", "servers", 38);
  public static final ObjectKind FOREIGN_DATA_WRAPPER = new ObjectKind("foreign_data_wrapper", "foreign data wrapper", "foreign data wrappers", 39);
  public static final ObjectKind FOREIGN_FUNCTION = new ObjectKind("foreign_function", "foreign function", "foreign functions", 40);
  public static final ObjectKind EXTENSION = new ObjectKind("extension", "extension", "extensions", 41);
  public static final ObjectKind CAST = new ObjectKind("cast", "cast", "casts", 42);
  public static final ObjectKind ACCESS_METHOD = new ObjectKind("access_method", "access method", "access methods", 43);
  public static final ObjectKind OPERATOR_CLASS = new ObjectKind("operator_class", "operator class", "operator classes", 44);
  public static final ObjectKind OPERATOR_FAMILY = new ObjectKind("operator_family", "operator family", "operator families", 45);
  public static final ObjectKind INDEX_EXTENSION = new ObjectKind("index_extension", "index extension", "index extensions", 46);
  public static final ObjectKind INDEX_SEARCH_METHOD = new ObjectKind("index_search_method", "index search method", "index search methods", 47);
  public static final ObjectKind TABLESPACE = new ObjectKind("tablespace", "tablespace", "tablespaces", 48);
  public static final ObjectKind DATA_FILE = new ObjectKind("data_file", "data file", "data files", 49);
  public static final ObjectKind FILEGROUP = new ObjectKind("filegroup", "filegroup", "filegroups", 50);
  public static final ObjectKind PARTITION = new ObjectKind("partition", "partition", "partitions", 51);
  public static final ObjectKind PARTITION_FUNCTION = new ObjectKind("partition_function", "partition function", "partition functions", 52);
  public static final ObjectKind PARTITION_SCHEME = new ObjectKind("partition_scheme", "partition scheme", "partition schemes", 53);
  public static final ObjectKind ASSEMBLY = new ObjectKind("assembly", "assembly", "assemblys", 54);
  public static final ObjectKind LINKED_SERVER = new ObjectKind("linked_server", "linked server", "linked servers", 55);
  public static final ObjectKind DB_LINK = new ObjectKind("db_link", "db link", "db links", 56);
  public static final ObjectKind CLUSTER = new ObjectKind("cluster", "cluster", "clusters", 57);
  public static final ObjectKind COLUMN_ENCRYPTION_KEY = new ObjectKind("column_encryption_key", "column encryption key", "column encryption keys", 58);
  public static final ObjectKind COLUMN_ENCRYPTION_KEY_VALUE = new ObjectKind("column_encryption_key_value", "column encryption key value", "column encryption key values", 59);
  public static final ObjectKind COLUMN_MASTER_KEY = new ObjectKind("column_master_key", "column master key", "column master keys", 60);
  public static final ObjectKind SECURITY_POLICY = new ObjectKind("security_policy", "security policy", "security policys", 61);
  public static final ObjectKind SECURITY_PREDICATE = new ObjectKind("security_predicate", "security predicate", "security predicates", 62);
  public static final ObjectKind SCHEDULED_EVENT = new ObjectKind("scheduled_event", "scheduled event", "scheduled events", 63);
  public static final ObjectKind PROJECTION = new ObjectKind("projection", "projection", "projections", 64);
  public static final ObjectKind FORMAT = new ObjectKind("format", "format", "formats", 65);
  public static final ObjectKind WAREHOUSE = new ObjectKind("warehouse", "warehouse", "warehouses", 66);
  public static final ObjectKind CONNECTION = new ObjectKind("connection", "connection", "connections", 67);
  public static final ObjectKind SCRIPT = new ObjectKind("script", "script", "scripts", 68);
  public static final ObjectKind UNKNOWN_OBJECT = new ObjectKind("unknown_object", "unknown object", "objects", 69);
  public static final ObjectKind NONE = new ObjectKind("none", "object", "objects", 70);

  private final String myCode;
  private final String myPresentableName;
  private final String myPluralPresentableName;
  private final int myOrder;

  private ObjectKind(@NotNull String code, @NotNull String presentableName, @NotNull String pluralPresentableName, int order) {
    myCode = code;
    myPresentableName = presentableName;
    myPluralPresentableName = pluralPresentableName;
    myOrder = order;
    BY_CODE.put(code, this);
  }

  /** The kind of the code, or null. */
  public static @org.jetbrains.annotations.Nullable ObjectKind getKind(@NotNull String code) {
    return BY_CODE.get(code);
  }

  /** A kind that is not one of the server's (such as the kinds of the import editor's elements), ordered after all of them. */
  public static synchronized @NotNull ObjectKind register(@NotNull String code, @NotNull String presentableName, @NotNull String pluralPresentableName) {
    ObjectKind known = BY_CODE.get(code);
    return known != null ? known : new ObjectKind(code, presentableName, pluralPresentableName, 1000 + BY_CODE.size());
  }

  /** The kinds that stand for a database (a catalog) or a schema: the namespaces a data source holds. */
  public static @NotNull List<ObjectKind> getDatabaseKinds() {
    return List.of(DATABASE, SCHEMA);
  }

  public @NotNull String code() {
    return myCode;
  }

  public @NotNull String name() {
    return myCode.toUpperCase(java.util.Locale.ROOT);
  }

  /** name(), as a property of Kotlin callers. */
  public @NotNull String getName() {
    return name();
  }

  public @NotNull String getPresentableName() {
    return myPresentableName;
  }

  public @NotNull String getPluralPresentableName() {
    return myPluralPresentableName;
  }

  public int getOrder() {
    return myOrder;
  }

  @Override
  public int compareTo(@NotNull ObjectKind o) {
    return Integer.compare(myOrder, o.myOrder);
  }

  @Override
  public String toString() {
    return myCode;
  }
}
