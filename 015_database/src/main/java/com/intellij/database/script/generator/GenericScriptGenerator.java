package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModLogin;
import com.intellij.database.model.basic.BasicModColumniation;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.jdbc.JdbcModel;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The script generator of standard SQL, with the dialect's names and quoting: it creates schemas, tables (with their
 * columns and keys), indexes, keys and foreign keys; drops any of these, views and routines; renames objects and changes
 * their comments; calls routines.
 */
public class GenericScriptGenerator implements ScriptGenerator {
  private static final Set<ObjectKind> CREATABLE = Set.of(ObjectKind.SCHEMA, ObjectKind.TABLE, ObjectKind.COLUMN, ObjectKind.KEY,
                                                          ObjectKind.FOREIGN_KEY, ObjectKind.INDEX, ObjectKind.CHECK);
  private static final Set<ObjectKind> DROPPABLE = Set.of(ObjectKind.DATABASE, ObjectKind.SCHEMA, ObjectKind.TABLE, ObjectKind.VIEW,
                                                          ObjectKind.COLUMN, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.INDEX,
                                                          ObjectKind.ROUTINE, ObjectKind.CHECK);
  private static final Set<ObjectKind> CONTAINERS = Set.of(ObjectKind.SCHEMA, ObjectKind.TABLE, ObjectKind.VIEW);
  private static final Set<ObjectKind> CHILDREN_OF_TABLES = Set.of(ObjectKind.COLUMN, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.INDEX,
                                                                   ObjectKind.CHECK);
  /** PostgreSQL's other names of the types introspection names by their internal names (int4, bpchar...). */
  private static final Map<String, String> PG_TYPE_NAMES = Map.ofEntries(
    Map.entry("integer", "int4"), Map.entry("int", "int4"), Map.entry("smallint", "int2"), Map.entry("bigint", "int8"), Map.entry("real", "float4"),
    Map.entry("double precision", "float8"), Map.entry("boolean", "bool"), Map.entry("character", "bpchar"), Map.entry("char", "bpchar"),
    Map.entry("character varying", "varchar"), Map.entry("decimal", "numeric"), Map.entry("timestamp without time zone", "timestamp"),
    Map.entry("timestamp with time zone", "timestamptz"), Map.entry("time without time zone", "time"), Map.entry("time with time zone", "timetz"));

  private final Dbms myDbms;
  private final DatabaseDialectEx myDialect;

  public GenericScriptGenerator(@NotNull Dbms dbms) {
    myDbms = dbms;
    myDialect = DatabaseDialects.forDbms(dbms);
  }

  private boolean isMySql() {
    return Dbms.MYSQL_LIKE.contains(myDbms);
  }

  @Override
  public @NotNull ScriptingCapabilities capabilities(@NotNull BasicElement element) {
    ObjectKind kind = element.getKind();
    boolean create = CREATABLE.contains(kind) && !(kind == ObjectKind.SCHEMA && isMySql());
    ScriptingCapabilities.Capability c = create ? ScriptingCapabilities.Capability.ALWAYS : ScriptingCapabilities.Capability.NEVER;
    ScriptingCapabilities.Capability alone = create && CHILDREN_OF_TABLES.contains(kind) || kind == ObjectKind.TABLE || kind == ObjectKind.SCHEMA
                                             ? c : ScriptingCapabilities.Capability.NEVER;
    ScriptingCapabilities.Capability drop = DROPPABLE.contains(kind) ? ScriptingCapabilities.Capability.ALWAYS
                                                                     : ScriptingCapabilities.Capability.NEVER;
    // a column's type, not null and default are written in its definition and altered (the editor's fields of those are enabled by them)
    Set<BasicMetaPropertyId<?>> props = kind == ObjectKind.COLUMN
                                        ? Set.of(BasicModNamedElement.NAME, BasicModNamedElement.COMMENT, JdbcModel.STORED_TYPE,
                                                 JdbcModel.NOT_NULL, BasicModTypedElement.DEFAULT_EXPRESSION)
                                        // a key's or an index's columns: written when it is made (and made again, once they change)
                                        : kind == ObjectKind.KEY || kind == ObjectKind.INDEX
                                          ? Set.of(BasicModNamedElement.NAME, BasicModNamedElement.COMMENT, BasicModColumniation.COL_NAMES)
                                          : Set.of(BasicModNamedElement.NAME, BasicModNamedElement.COMMENT);
    Set<BasicMetaPropertyId<?>> alter = kind == ObjectKind.TABLE || kind == ObjectKind.COLUMN ? props : Set.of(BasicModNamedElement.NAME);
    Map<ScriptCategory, ScriptingCapabilities.Capability> others =
      kind == ObjectKind.TABLE ? Map.of(ScriptCategory.TRUNCATE, ScriptingCapabilities.Capability.ALWAYS)
      : kind == ObjectKind.ROUTINE ? Map.of(ScriptCategory.EXECUTE, ScriptingCapabilities.Capability.ALWAYS) : Map.of();
    return new ScriptingCapabilities(c, alone, drop, create ? props : Set.of(), DROPPABLE.contains(kind) ? alter : Set.of(), others);
  }

  @Override
  public boolean isOptionSupported(@NotNull ScriptingOption<?> option) {
    return option == ScriptingOptionStatic.CALL || option == ScriptingOptionStatic.USE_COMPACT_DEFINITION ||
           option == ScriptingOptionStatic.CODE_STYLE || option == ScriptingOptionStatic.IGNORE_CASE_CHANGES;
  }

  @Override
  public boolean isEqual(@NotNull BasicElement a, @NotNull BasicElement b, @NotNull ScriptingOptions options) {
    boolean ignoreCase = options.get(ScriptingOptionStatic.IGNORE_CASE_CHANGES);
    if (a.getKind() != b.getKind()) return false;
    if (ignoreCase ? !a.getName().equalsIgnoreCase(b.getName()) : !a.getName().equals(b.getName())) return false;
    if (!Objects.equals(a.getComment(), b.getComment())) return false;
    if (a instanceof DasColumn ca && b instanceof DasColumn cb &&
        (!sameType(ca, cb) || ca.isNotNull() != cb.isNotNull() || !Objects.equals(ownDefault(a), ownDefault(b)) ||
         isMySql() && isAutoIncrement(ca) != isAutoIncrement(cb) || isIdentity(ca) != isIdentity(cb))) {
      return false;
    }
    if (a instanceof BasicForeignKey fa && b instanceof BasicForeignKey fb && !rules(fa).equals(rules(fb))) return false;
    // children are paired by kind and name (the migration's copy has them in the explorer's order, a model in the server's)
    if (a.getChildren().size() != b.getChildren().size()) return false;
    for (BasicElement c : a.getChildren()) {
      if (b.getChildren().find(o -> isEqual(c, o, options)) == null) return false;
    }
    return true;
  }

  /**
   * The column's default; on PostgreSQL one naming a sequence of the column's own schema names it unqualified, as the migration's
   * copy of the origin has it (DbMigrationElement.hackPgDefaultValue), so serial columns of two schemas compare equal.
   */
  private @Nullable String ownDefault(@NotNull BasicElement column) {
    String def = ((DasColumn)column).getDefault();
    BasicSchema schema = column.getSchema();
    return def == null || schema == null || !Dbms.POSTGRES_LIKE.contains(myDbms) ? def : def.replace(name(schema.getName()) + ".", "");
  }

  /**
   * Whether the columns' types are one type, named alike or otherwise (a file's int, introspection's int4; MariaDB's int and
   * int(11), whose width is only for display).
   */
  private boolean sameType(@NotNull DasColumn a, @NotNull DasColumn b) {
    return typeKey(a.getTypeName()).equals(typeKey(b.getTypeName()));
  }

  private @NotNull String typeKey(@NotNull String type) {
    String t = type.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").replaceAll(" ?\\( ?", "(").replaceAll(" ?, ?", ",");
    if (isMySql()) return t.replaceFirst("^((tiny|small|medium|big)?int)(eger)?(\\(\\d+\\))?(?=$| )", "$1");
    int paren = t.indexOf('(');
    String base = paren < 0 ? t : t.substring(0, paren);
    return Dbms.POSTGRES_LIKE.contains(myDbms) ? PG_TYPE_NAMES.getOrDefault(base, base) + t.substring(base.length()) : t;
  }

  /** Whether the server numbers the column itself (the model's auto increment, read by introspection). */
  private static boolean isAutoIncrement(@NotNull DasColumn c) {
    return c instanceof JdbcModel.Column column && column.isAutoIncrement();
  }

  /** Whether the column is a PostgreSQL identity column: numbered by the server with no default (a serial column's is nextval). */
  private boolean isIdentity(@NotNull DasColumn c) {
    return Dbms.POSTGRES_LIKE.contains(myDbms) && isAutoIncrement(c) && c.getDefault() == null;
  }

  @Override
  public @NotNull ScriptingResult makeScript(@Nullable Project project, @NotNull ScriptingTask task) {
    Script script = new Script(task.getCurrentNamespace());
    if (task instanceof ScriptingSingleModelTask single) {
      List<BasicElement> elements = new ArrayList<>(single.getElements());
      if (task.getCategory() == ScriptCategory.DROP_COMPLETE) {
        elements.sort(Comparator.comparingInt((BasicElement e) -> dropOrder(e.getKind())));
        for (BasicElement e : elements) drop(script, e);
      }
      else {
        for (BasicElement e : elements) {
          switch (task.getCategory()) {
            case CREATE_COMPLETE, CREATE_DEFINITION -> create(script, e, task.getOptions());
            case EXECUTE -> call(script, e);
            case TRUNCATE -> {
              if (e.getKind() == ObjectKind.TABLE) script.add("truncate table " + ref(script, e));
              else script.error("Cannot truncate " + e.getKind().getPresentableName() + " " + e.getName());
            }
            default -> script.error(task.getCategory().getCode() + " scripts are not supported for " + e.getKind().getPresentableName());
          }
        }
      }
    }
    else if (task instanceof ScriptingAlterTask alter) {
      Set<BasicElement> created = new HashSet<>(), dropped = new HashSet<>();
      for (ElementDelta<?> d : alter.getCorrespondence()) {
        if (d.getSourceElement() == null && d.getTargetElement() != null) created.add(d.getTargetElement());
        if (d.getSourceElement() != null && d.getTargetElement() == null) dropped.add(d.getSourceElement());
      }
      // schemas, tables and views are renamed first, and what follows names them by their new names
      List<ElementDelta<?>> deltas = new ArrayList<>(alter.getCorrespondence());
      deltas.sort(Comparator.comparing(d -> d.getSourceElement() == null || !CONTAINERS.contains(d.getSourceElement().getKind())));
      for (ElementDelta<?> d : deltas) {
        BasicElement src = d.getSourceElement(), tgt = d.getTargetElement();
        if (src != null && tgt != null && !src.getName().equals(tgt.getName())) script.renamed.put(src, tgt.getName());
      }
      for (ElementDelta<?> d : deltas) {
        BasicElement src = d.getSourceElement(), tgt = d.getTargetElement();
        // a new object's creation holds its new children (a new table's columns), a dropped one's drop its children
        if (src == null && tgt != null) {
          if (!isInCreated(tgt.getParent(), created) && !isKeyIndex(tgt)) create(script, tgt, task.getOptions());
        }
        else if (src != null && tgt == null) {
          if (!isInCreated(src.getParent(), dropped) && !isKeyIndex(src)) drop(script, src);
        }
        else if (src != null) alter(script, src, tgt, task.getOptions());
      }
    }
    for (BasicElement fk : script.foreignKeys) create(script, fk, task.getOptions());
    return new ScriptingResult(script.statements, script.errors);
  }

  /** Whether the element is the index a key makes for itself (named as the key): the key's statements make and drop it. */
  private static boolean isKeyIndex(@NotNull BasicElement e) {
    BasicElement table = e.getParent();
    return e instanceof BasicIndex && table != null &&
           table.getChildren().find(o -> o instanceof BasicKey && o.getName().equals(e.getName())) != null;
  }

  private static boolean isInCreated(@Nullable BasicElement e, @NotNull Set<BasicElement> created) {
    for (BasicElement p = e; p != null; p = p.getParent()) {
      if (created.contains(p)) return true;
    }
    return false;
  }

  private static int dropOrder(@NotNull ObjectKind kind) {
    if (kind == ObjectKind.FOREIGN_KEY) return 0;
    if (CHILDREN_OF_TABLES.contains(kind)) return 1;
    if (kind == ObjectKind.VIEW || kind == ObjectKind.ROUTINE) return 2;
    if (kind == ObjectKind.TABLE) return 3;
    return 4;
  }

  /** The object's name, qualified by its schema unless the script runs in it; in an alter script, its new name once it is renamed. */
  private @NotNull String ref(@NotNull Script script, @NotNull BasicElement e) {
    BasicSchema schema = e.getSchema();
    String name = myDialect.quoteIdentifier(script.renamed.getOrDefault(e, e.getName()));
    if (schema == null || schema == script.currentNamespace || !myDialect.supportsQualificationBySchema()) return name;
    return myDialect.quoteIdentifier(schema.getName()) + "." + name;
  }

  private @NotNull String name(@NotNull String name) {
    return myDialect.quoteIdentifier(name);
  }

  private @NotNull String names(@NotNull List<String> names) {
    List<String> quoted = new ArrayList<>();
    for (String n : names) quoted.add(name(n));
    return String.join(", ", quoted);
  }

  private @Nullable BasicElement tableOf(@NotNull BasicElement e) {
    return e.getParent();
  }

  private void create(@NotNull Script script, @NotNull BasicElement e, @NotNull ScriptingOptions options) {
    ObjectKind kind = e.getKind();
    if (kind == ObjectKind.SCHEMA) {
      script.add("create schema " + name(e.getName()));
      for (BasicElement child : e.getChildren()) {
        if (child.getKind() == ObjectKind.TABLE) create(script, child, options);
      }
    }
    else if (kind == ObjectKind.TABLE) {
      List<String> parts = new ArrayList<>();
      // the columns in their positions' order (the migration's copy has them in the explorer's, by name)
      for (DasColumn c : e.getChildren().filter(DasColumn.class).sort(Comparator.comparingInt(DasColumn::getPosition))) {
        parts.add(columnDefinition(c));
      }
      List<BasicElement> later = new ArrayList<>();
      for (BasicElement child : e.getChildren()) {
        if (child instanceof BasicKey key && (key.isPrimary() || options.get(ScriptingOptionStatic.USE_COMPACT_DEFINITION))) {
          parts.add(keyDefinition(key));
        }
        else if (child instanceof JdbcModel.Check check) parts.add(checkDefinition(check));
        // the index a key makes for itself (named as the key) comes with the key
        else if (child instanceof BasicKey || child instanceof BasicForeignKey || !isKeyIndex(child) && child instanceof BasicIndex) {
          later.add(child);
        }
      }
      script.add("create table " + ref(script, e) + "\n(\n  " + String.join(",\n  ", parts) + "\n)");
      if (e.getComment() != null) comment(script, e, e.getComment());
      for (BasicElement child : e.getChildren()) {
        if (child instanceof DasColumn && child.getComment() != null) comment(script, child, child.getComment());
      }
      for (BasicElement child : later) {
        // a foreign key comes after all the script's tables, as it may refer to one of them
        if (child instanceof BasicForeignKey) script.foreignKeys.add(child);
        else create(script, child, options);
      }
    }
    else if (kind == ObjectKind.VIEW && e instanceof BasicSourceAware view && view.getSourceText() != null) {
      script.add(view.getSourceText().getText());
    }
    else if (kind == ObjectKind.COLUMN && e instanceof DasColumn c) {
      BasicElement table = tableOf(e);
      if (table == null) return;
      script.add("alter table " + ref(script, table) + " add column " + columnDefinition(c));
      if (c.getComment() != null) comment(script, e, c.getComment());
    }
    else if (kind == ObjectKind.KEY && e instanceof BasicKey key) {
      BasicElement table = tableOf(e);
      if (table == null) return;
      script.add("alter table " + ref(script, table) + " add " + keyDefinition(key));
    }
    else if (kind == ObjectKind.FOREIGN_KEY && e instanceof BasicForeignKey fk) {
      BasicElement table = tableOf(e);
      if (table == null) return;
      // a key that names no schema or its own refers to a table of its own schema (a copy's: the migration's copy of the origin in the
      // target), named as the script names that schema's tables
      BasicElement own = fk.getRefSchemaName() == null || fk.getSchema() != null && fk.getRefSchemaName().equals(fk.getSchema().getName())
                         ? fk.getRefTable() : null;
      String refTable = own != null ? ref(script, own) : (fk.getRefSchemaName() == null ? "" : name(fk.getRefSchemaName()) + ".") + name(fk.getRefTableName());
      script.add("alter table " + ref(script, table) + " add constraint " + name(fk.getName()) + " foreign key (" + names(fk.getColumnNames()) +
                 ") references " + refTable + " (" + names(fk.getRefColumnNames()) + ")" + rules(fk));
    }
    else if (kind == ObjectKind.INDEX && e instanceof BasicIndex index) {
      BasicElement table = tableOf(e);
      if (table == null) return;
      // a column sorted in descending order is written so
      List<String> columns = new ArrayList<>();
      for (String column : index.getColumnNames()) {
        columns.add(name(column) + (index instanceof BasicModIndex i && i.getReverseColNames().contains(column) ? " desc" : ""));
      }
      script.add("create " + (index.isUnique() ? "unique " : "") + "index " + name(index.getName()) + " on " + ref(script, table) +
                 " (" + String.join(", ", columns) + ")");
    }
    else if (kind == ObjectKind.CHECK && e instanceof JdbcModel.Check check) {
      BasicElement table = tableOf(e);
      if (table == null) return;
      script.add("alter table " + ref(script, table) + " add " + checkDefinition(check));
    }
    else {
      script.error("Cannot create " + kind.getPresentableName() + " " + e.getName() + ": its definition is not known");
    }
  }

  private @NotNull String columnDefinition(@NotNull DasColumn c) {
    StringBuilder sb = new StringBuilder(name(c.getName())).append(' ').append(c.getTypeName());
    // a PostgreSQL serial type makes its own nextval default (PostgreSQL refuses a second)
    boolean serial = c.getTypeName().toLowerCase(Locale.ROOT).endsWith("serial") && c.getDefault() != null && c.getDefault().startsWith("nextval(");
    if (c.getDefault() != null && !serial) sb.append(" default ").append(c.getDefault());
    if (c.isNotNull()) sb.append(" not null");
    if (isMySql() && isAutoIncrement(c)) sb.append(" auto_increment");
    // a PostgreSQL identity column (the server numbers it, and it has no default)
    else if (isIdentity(c)) sb.append(" generated by default as identity");
    return sb.toString();
  }

  private static @NotNull String rules(@NotNull BasicForeignKey fk) {
    if (!(fk instanceof JdbcModel.ForeignKey k)) return "";
    return (k.getOnDelete() == null ? "" : " on delete " + k.getOnDelete()) + (k.getOnUpdate() == null ? "" : " on update " + k.getOnUpdate());
  }

  private @NotNull String keyDefinition(@NotNull BasicKey key) {
    String constraint = key.isPrimary() && isMySql() ? "" : "constraint " + name(key.getName()) + " ";
    return constraint + (key.isPrimary() ? "primary key" : "unique") + " (" + names(key.getColumnNames()) + ")";
  }

  private @NotNull String checkDefinition(@NotNull JdbcModel.Check check) {
    return "constraint " + name(check.getName()) + " check (" + check.getPredicate() + ")";
  }

  private void drop(@NotNull Script script, @NotNull BasicElement e) {
    ObjectKind kind = e.getKind();
    BasicElement table = tableOf(e);
    if (kind == ObjectKind.DATABASE) script.add("drop database " + name(e.getName()));
    else if (kind == ObjectKind.SCHEMA) script.add("drop schema " + name(e.getName()));
    else if (kind == ObjectKind.TABLE) script.add("drop table " + ref(script, e));
    else if (kind == ObjectKind.VIEW) script.add("drop view " + ref(script, e));
    else if (kind == ObjectKind.ROUTINE && e instanceof BasicRoutine r) {
      script.add("drop " + (r.isFunction() ? "function " : "procedure ") + ref(script, e));
    }
    else if (kind == ObjectKind.COLUMN && table != null) script.add("alter table " + ref(script, table) + " drop column " + name(e.getName()));
    else if (kind == ObjectKind.KEY && table != null) {
      boolean primary = e instanceof BasicKey k && k.isPrimary();
      script.add("alter table " + ref(script, table) + (primary && isMySql() ? " drop primary key"
                                                                             : isMySql() ? " drop index " + name(e.getName())
                                                                                         : " drop constraint " + name(e.getName())));
    }
    else if (kind == ObjectKind.FOREIGN_KEY && table != null) {
      script.add("alter table " + ref(script, table) + (isMySql() ? " drop foreign key " : " drop constraint ") + name(e.getName()));
    }
    else if (kind == ObjectKind.CHECK && table != null) script.add("alter table " + ref(script, table) + " drop constraint " + name(e.getName()));
    else if (kind == ObjectKind.INDEX && table != null) {
      script.add(isMySql() ? "drop index " + name(e.getName()) + " on " + ref(script, table)
                           : "drop index " + (e.getSchema() == null || e.getSchema() == script.currentNamespace ? "" : name(e.getSchema().getName()) + ".") +
                             name(e.getName()));
    }
    else script.error("Cannot drop " + kind.getPresentableName() + " " + e.getName());
  }

  private void alter(@NotNull Script script, @NotNull BasicElement src, @NotNull BasicElement tgt, @NotNull ScriptingOptions options) {
    boolean ignoreCase = options.get(ScriptingOptionStatic.IGNORE_CASE_CHANGES);
    boolean renamed = ignoreCase ? !src.getName().equalsIgnoreCase(tgt.getName()) : !src.getName().equals(tgt.getName());
    ObjectKind kind = src.getKind();
    // a login's new password: MySQL alters the user, MariaDB sets it (the one statement an expired password may run there), the
    // others alter the role
    if (src instanceof BasicModLogin from && tgt instanceof BasicModLogin to) {
      String password = to.getPassword() == null ? null : to.getPassword().toString();
      if (password == null || password.equals(from.getPassword() == null ? null : from.getPassword().toString())) return;
      String text = "'" + (isMySql() ? password.replace("\\", "\\\\") : password).replace("'", "''") + "'";
      script.add(myDbms == Dbms.MARIA ? "set password for " + name(src.getName()) + " = password(" + text + ")"
                 : isMySql() ? "alter user " + name(src.getName()) + " identified by " + text
                 : "alter role " + name(src.getName()) + " password " + text);
      return;
    }
    BasicElement table = tableOf(src);
    // a key or an index over other columns (their new names read as such) is dropped, then made again after the other statements
    if ((kind == ObjectKind.KEY || kind == ObjectKind.INDEX) && !isKeyIndex(src) &&
        !columnNames(src).stream().map(n -> newColumnName(script, table, n)).toList().equals(columnNames(tgt))) {
      drop(script, src);
      script.foreignKeys.add(tgt);
      return;
    }
    if (renamed) {
      if (kind == ObjectKind.TABLE || kind == ObjectKind.VIEW) {
        script.renamed.remove(src);
        script.add((isMySql() ? "rename table " + ref(script, src) + " to " : "alter table " + ref(script, src) + " rename to ") + name(tgt.getName()));
        script.renamed.put(src, tgt.getName());
      }
      else if (kind == ObjectKind.COLUMN && table != null) {
        script.add("alter table " + ref(script, table) + " rename column " + name(src.getName()) + " to " + name(tgt.getName()));
      }
      else if (kind == ObjectKind.SCHEMA && !isMySql()) {
        script.add("alter schema " + name(src.getName()) + " rename to " + name(tgt.getName()));
      }
      else if (kind == ObjectKind.INDEX && !isMySql()) {
        script.add("alter index " + name(src.getName()) + " rename to " + name(tgt.getName()));
      }
      else if ((kind == ObjectKind.KEY || kind == ObjectKind.INDEX || kind == ObjectKind.CHECK && !isMySql()) && table != null && !(isMySql() && src instanceof BasicKey k && k.isPrimary())) {
        script.add("alter table " + ref(script, table) + (isMySql() ? " rename index " : " rename constraint ") + name(src.getName()) + " to " + name(tgt.getName()));
      }
      else script.error("Cannot rename " + kind.getPresentableName() + " " + src.getName());
    }
    boolean comment = !Objects.equals(src.getComment(), tgt.getComment());
    if (src instanceof DasColumn a && tgt instanceof DasColumn b && table != null) {
      boolean type = !sameType(a, b), notNull = a.isNotNull() != b.isNotNull();
      boolean def = !Objects.equals(ownDefault(src), ownDefault(tgt));
      // MariaDB's modify column writes the column's whole definition again, its comment with it
      if (isMySql()) {
        if (comment || type || notNull || def || isAutoIncrement(a) != isAutoIncrement(b)) comment(script, tgt, tgt.getComment());
        return;
      }
      String column = "alter table " + ref(script, table) + " alter column " + name(b.getName());
      // an identity is dropped before the column's not null and default change, and made after them
      if (isIdentity(a) && !isIdentity(b)) script.add(column + " drop identity");
      if (type) script.add(column + " type " + b.getTypeName());
      if (notNull) script.add(column + (b.isNotNull() ? " set" : " drop") + " not null");
      if (def) script.add(column + (b.getDefault() == null ? " drop default" : " set default " + b.getDefault()));
      if (isIdentity(b) && !isIdentity(a)) script.add(column + " add generated by default as identity");
    }
    // a foreign key's rules are part of its definition: it is made again with them
    if (src instanceof BasicForeignKey a && tgt instanceof BasicForeignKey b && !rules(a).equals(rules(b))) {
      drop(script, src);
      create(script, tgt, options);
    }
    if (comment) comment(script, tgt, tgt.getComment());
  }

  private static @NotNull List<String> columnNames(@NotNull BasicElement keyOrIndex) {
    return keyOrIndex instanceof BasicKey key ? key.getColumnNames() : ((BasicIndex)keyOrIndex).getColumnNames();
  }

  /** The name of the table's column of that name in the source model, once the script has renamed it. */
  private static @NotNull String newColumnName(@NotNull Script script, @Nullable BasicElement table, @NotNull String name) {
    BasicElement column = table == null ? null : table.getChildren().find(o -> o instanceof DasColumn && o.getName().equals(name));
    return column == null ? name : script.renamed.getOrDefault(column, name);
  }

  private void comment(@NotNull Script script, @NotNull BasicElement e, @Nullable String comment) {
    String text = comment == null ? (isMySql() ? "''" : "null") : "'" + comment.replace("'", "''") + "'";
    ObjectKind kind = e.getKind();
    if (isMySql()) {
      if (kind == ObjectKind.TABLE) script.add("alter table " + ref(script, e) + " comment " + text);
      // a column's comment is part of its definition there, which is written again with it
      else if (kind == ObjectKind.COLUMN && e instanceof DasColumn c && tableOf(e) != null) {
        script.add("alter table " + ref(script, tableOf(e)) + " modify column " + columnDefinition(c) + " comment " + text);
      }
      else script.error("Cannot change the comment of " + kind.getPresentableName() + " " + e.getName());
    }
    else if (kind == ObjectKind.COLUMN && tableOf(e) != null) {
      script.add("comment on column " + ref(script, tableOf(e)) + "." + name(e.getName()) + " is " + text);
    }
    else if (kind == ObjectKind.TABLE || kind == ObjectKind.VIEW || kind == ObjectKind.SCHEMA) {
      script.add("comment on " + kind.getPresentableName() + " " + (kind == ObjectKind.SCHEMA ? name(e.getName()) : ref(script, e)) + " is " + text);
    }
    else script.error("Cannot change the comment of " + kind.getPresentableName() + " " + e.getName());
  }

  private void call(@NotNull Script script, @NotNull BasicElement e) {
    if (e instanceof BasicRoutine r) {
      script.add((r.isFunction() ? "select " : "call ") + ref(script, e) + "()");
    }
    else script.error("Cannot run " + e.getKind().getPresentableName() + " " + e.getName());
  }

  private static final class Script {
    final @Nullable DasObject currentNamespace;
    final List<String> statements = new ArrayList<>();
    final List<String> errors = new ArrayList<>();
    /** In an alter script, the new names of the source model's renamed objects. */
    final Map<BasicElement, String> renamed = new HashMap<>();
    /** The foreign keys of the script's new tables, created after them; the keys and indexes made again, after the other statements. */
    final List<BasicElement> foreignKeys = new ArrayList<>();

    Script(@Nullable DasObject currentNamespace) {
      this.currentNamespace = currentNamespace;
    }

    void add(@NotNull String statement) {
      statements.add(statement);
    }

    void error(@NotNull String message) {
      errors.add(message);
    }
  }
}
