package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;
import java.util.Map;

/** A JDBC driver definition: its class, its URL templates, the database system it talks to and its default settings. */
public interface DatabaseDriver extends UserDataHolder {
  /** False for drivers whose tables can't be read into the grid. */
  Key<Boolean> CAN_LOAD_TABLES = Key.create("DatabaseDriver.CAN_LOAD_TABLES");

  @NotNull String getId();

  @NotNull String getName();

  default @NotNull String getFullName() {
    return getName();
  }

  @Nullable String getComment();

  @NotNull Icon getIcon(int flags);

  @NotNull Dbms getForcedDbms();

  @Nullable String getSqlDialect();

  @Nullable String getDriverClass();

  @Nullable String getSampleUrl();

  @NotNull List<StatelessJdbcUrlParser> getJDBCUrlParsers();

  /** Where the databases of the driver's URLs may be: those of all its URL templates. */
  default @NotNull java.util.EnumSet<StatelessJdbcUrlParser.LocationType> getSupportedLocations() {
    java.util.EnumSet<StatelessJdbcUrlParser.LocationType> result = java.util.EnumSet.noneOf(StatelessJdbcUrlParser.LocationType.class);
    for (StatelessJdbcUrlParser parser : getJDBCUrlParsers()) result.addAll(parser.getPossibleLocations());
    return result;
  }

  default boolean matchesUrl(@NotNull String url) {
    for (StatelessJdbcUrlParser parser : getJDBCUrlParsers()) {
      if (parser.parse(url) != null) return true;
    }
    return false;
  }

  @NotNull LocalDataSource createDataSource(@Nullable String name);

  boolean isPredefined();

  @NotNull List<ArtifactRef> getArtifacts();

  /** Libraries the user added to the driver (jars or folders). */
  @NotNull List<com.intellij.util.ui.classpath.SimpleClasspathElement> getAdditionalClasspathElements();

  /** Folders of native libraries the driver loads. */
  @NotNull List<com.intellij.util.ui.classpath.SimpleClasspathElement> getNativeLibraryPaths();

  /** The server versions the driver works with, per database system; none: any. */
  default @NotNull List<Constraint> getConstraints() {
    return List.of();
  }

  @NotNull Map<String, String> getDriverProperties();

  @Nullable String getVmOptions();

  /** The server versions of a database system the driver works with: from (inclusive) and to (exclusive); null: open. */
  final class Constraint {
    public final @NotNull Dbms dbms;
    public final @Nullable com.intellij.database.util.Version from;
    public final @Nullable com.intellij.database.util.Version to;

    public Constraint(@NotNull Dbms dbms, @Nullable com.intellij.database.util.Version from, @Nullable com.intellij.database.util.Version to) {
      this.dbms = dbms;
      this.from = from;
      this.to = to;
    }

    public boolean accepts(@NotNull com.intellij.database.util.Version version) {
      return (from == null || !version.less(from)) && (to == null || version.less(to));
    }
  }

  /** A driver library the driver loads its classes from. Here every driver's library is on the program's class path. */
  interface ArtifactRef {
    @NotNull String getId();

    @Nullable String getVersion();

    @NotNull String getChannel();

    default @Nullable com.intellij.database.util.Version getArtifactVersion() {
      return getVersion() == null ? null : com.intellij.database.util.Version.of(getVersion());
    }
  }
}
