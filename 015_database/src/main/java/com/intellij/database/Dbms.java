package com.intellij.database;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A database system: the family a data source, a driver and a dialect belong to. */
public final class Dbms {
  private static final Map<String, Dbms> ALL = new LinkedHashMap<>();

  public static final Dbms UNKNOWN = create("UNKNOWN", "Unknown");
  public static final Dbms POSTGRES = create("POSTGRES", "PostgreSQL");
  public static final Dbms GREENPLUM = create("GREENPLUM", "Greenplum");
  public static final Dbms REDSHIFT = create("REDSHIFT", "Amazon Redshift");
  public static final Dbms MYSQL = create("MYSQL", "MySQL");
  public static final Dbms MARIA = create("MARIA", "MariaDB");
  public static final Dbms ORACLE = create("ORACLE", "Oracle");
  public static final Dbms MSSQL = create("MSSQL", "Microsoft SQL Server");
  public static final Dbms SYBASE = create("SYBASE", "Sybase ASE");
  public static final Dbms SQLITE = create("SQLITE", "SQLite");
  public static final Dbms H2 = create("H2", "H2");
  public static final Dbms HSQLDB = create("HSQLDB", "HSQLDB");
  public static final Dbms DERBY = create("DERBY", "Apache Derby");
  public static final Dbms DB2_LUW = create("DB2_LUW", "Db2 LUW");
  public static final Dbms MONGO = create("MONGO", "MongoDB");
  public static final Dbms CASSANDRA = create("CASSANDRA", "Apache Cassandra");

  public static final HSet POSTGRES_LIKE = new HSet(POSTGRES, GREENPLUM, REDSHIFT);
  public static final HSet MYSQL_LIKE = new HSet(MYSQL, MARIA);
  public static final HSet MSSQL_LIKE = new HSet(MSSQL, SYBASE);
  public static final HSet DOCUMENT_ORIENTED = new HSet(MONGO);

  private static final Icon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

  private final String myName;
  private final String myDisplayName;

  private Dbms(@NotNull String name, @NotNull String displayName) {
    myName = name;
    myDisplayName = displayName;
  }

  private static Dbms create(String name, String displayName) {
    Dbms dbms = new Dbms(name, displayName);
    ALL.put(name, dbms);
    return dbms;
  }

  public static @Nullable Dbms byName(@Nullable String name) {
    return name == null ? null : ALL.get(name.toUpperCase(Locale.ROOT));
  }

  public static @NotNull Collection<Dbms> allValues() {
    return Collections.unmodifiableCollection(new ArrayList<>(ALL.values()));
  }

  public static boolean isPredefined(@NotNull Dbms dbms) {
    return ALL.get(dbms.myName) == dbms;
  }

  /** The plugin that declares the database system: every one here is this plugin's own. */
  public static @Nullable com.intellij.ide.plugins.IdeaPluginDescriptor getPluginDescriptor(@NotNull Dbms dbms) {
    return com.intellij.ide.plugins.PluginManagerCore.getPlugin(DatabasePluginId.get());
  }

  public @NotNull String getName() { return myName; }

  public @NotNull String getDisplayName() { return myDisplayName; }

  /** A blank placeholder: the product's icons are not shipped. */
  public @NotNull Icon getIcon() { return ICON; }

  public @NotNull HSet getHSet() { return new HSet(this); }

  public boolean is(@NotNull Dbms other) { return this == other; }

  public boolean eq(@NotNull Dbms other) { return this == other; }

  public boolean in(@NotNull HSet set) { return set.contains(this); }

  public boolean isPostgres() { return this == POSTGRES; }
  public boolean isMysql() { return this == MYSQL || this == MARIA; }
  public boolean isMicrosoft() { return this == MSSQL; }
  public boolean isTransactSql() { return in(MSSQL_LIKE); }
  public boolean isOracle() { return this == ORACLE; }
  public boolean isH2() { return this == H2; }
  public boolean isHsqldb() { return this == HSQLDB; }
  public boolean isMongo() { return this == MONGO; }

  @Override
  public String toString() { return myName; }
}
