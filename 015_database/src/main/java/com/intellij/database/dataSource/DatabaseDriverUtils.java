package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.artifacts.ArtifactFilesSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactLoader;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Couple;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Whether a driver's files are present and whether a driver suits a data source. */
public final class DatabaseDriverUtils {
  private DatabaseDriverUtils() {
  }

  /** Where the files of the artifact version are: the app directory when present, the class path the user gave counts as present. */
  public static @NotNull ArtifactFilesSource getDriverFilesSource(@NotNull DatabaseArtifactList list, @NotNull String id, @Nullable Version version,
                                                                  @NotNull List<? extends SimpleClasspathElement> classpath,
                                                                  @NotNull DatabaseArtifactContext context) {
    DatabaseArtifactList.ArtifactVersion resolved = DatabaseArtifactList.resolveVersion(list, id, version, null, null);
    if (resolved != null) return DatabaseArtifactLoader.getInstance().getFilesSource(resolved, context);
    if (!classpath.isEmpty() && classpath.stream().allMatch(DatabaseDriverUtils::exists)) return ArtifactFilesSource.APP_DIRECTORY;
    return ArtifactFilesSource.REMOTE_STORAGE;
  }

  /** The source of all the artifacts' files: the app directory only when every artifact is there. */
  public static @NotNull ArtifactFilesSource getDriverFilesSource(@NotNull DatabaseArtifactList list,
                                                                  @NotNull List<? extends DatabaseDriver.ArtifactRef> artifacts,
                                                                  @NotNull List<? extends SimpleClasspathElement> classpath,
                                                                  @NotNull DatabaseArtifactContext context) {
    for (DatabaseDriver.ArtifactRef ref : artifacts) {
      ArtifactFilesSource source = getDriverFilesSource(list, ref.getId(), ref.getArtifactVersion(), classpath, context);
      if (source != ArtifactFilesSource.APP_DIRECTORY) return source;
    }
    return ArtifactFilesSource.APP_DIRECTORY;
  }

  /**
   * Whether the files of the wanted version are present: the given version, or (null or {@link Version#INFINITY}) the newest
   * version of the channel that suits the driver.
   */
  public static boolean isDriverFilesUpToDate(@NotNull DatabaseArtifactList list, @NotNull DatabaseDriver driver, @NotNull String id,
                                              @Nullable Version version, @Nullable String channel, @NotNull DatabaseArtifactContext context) {
    Version wanted = version == null || version == Version.INFINITY ? null : version;
    DatabaseArtifactList.ArtifactVersion resolved = DatabaseArtifactList.resolveVersion(list, id, wanted, channel, driver);
    return resolved != null && !hasMissingLocalFiles(resolved, context);
  }

  public static boolean isDriverFilesUpToDate(@NotNull DatabaseArtifactList list, @NotNull DatabaseDriver driver,
                                              @NotNull List<? extends DatabaseDriver.ArtifactRef> artifacts,
                                              @NotNull DatabaseArtifactContext context) {
    for (DatabaseDriver.ArtifactRef ref : artifacts) {
      if (!isDriverFilesUpToDate(list, driver, ref.getId(), ref.getArtifactVersion(), ref.getChannel(), context)) return false;
    }
    return true;
  }

  public static boolean hasMissingLocalFiles(@NotNull DatabaseArtifactList.ArtifactVersion version, @NotNull DatabaseArtifactContext context) {
    return DatabaseArtifactLoader.getInstance().getFilesSource(version, context) != ArtifactFilesSource.APP_DIRECTORY;
  }

  /** No local store of downloaded artifacts is kept: nothing is in it. */
  public static @Nullable Version getLocalStorageLatestVersion(@NotNull String id) {
    return null;
  }

  /** The driver's constraint for the data source's database system, or null. */
  public static @Nullable DatabaseDriver.Constraint getConstraint(@NotNull DatabaseDriver driver, @NotNull LocalDataSource dataSource) {
    Dbms dbms = dataSource.getDbms();
    for (DatabaseDriver.Constraint constraint : driver.getConstraints()) {
      if (constraint.dbms == dbms) return constraint;
    }
    return null;
  }

  /** Whether the driver works with the data source's server version (an unknown version passes). */
  public static boolean passesConstraints(@NotNull DatabaseDriver driver, @NotNull LocalDataSource dataSource) {
    DatabaseDriver.Constraint constraint = getConstraint(driver, dataSource);
    Version version = dataSource.getVersion();
    return constraint == null || version.eqCoarse(0) || constraint.accepts(version);
  }

  /** The server versions the driver works with: {@link Version#ZERO} and {@link Version#INFINITY} stand for open bounds. */
  public static @NotNull Couple<Version> getSupportedRange(@NotNull DatabaseArtifactList list, @Nullable DatabaseDriver driver, @NotNull Dbms dbms) {
    if (driver != null) {
      for (DatabaseDriver.Constraint constraint : driver.getConstraints()) {
        if (constraint.dbms == dbms) {
          return Couple.of(constraint.from == null ? Version.ZERO : constraint.from, constraint.to == null ? Version.INFINITY : constraint.to);
        }
      }
    }
    return Couple.of(Version.ZERO, Version.INFINITY);
  }

  /** How far the data source's URL follows the driver's URL templates: the URL's length when one of them accepts it. */
  public static int getFirstErrorPos(@NotNull LocalDataSource dataSource, @NotNull DatabaseDriver driver) {
    String url = dataSource.getUrl();
    if (url == null) return 0;
    int best = 0;
    for (StatelessJdbcUrlParser parser : driver.getJDBCUrlParsers()) {
      best = Math.max(best, parser.getFirstErrorPos(url));
    }
    return best;
  }

  private static boolean exists(@NotNull SimpleClasspathElement element) {
    for (String url : element.getClassesRootUrls()) {
      String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
      if (path.endsWith("!/")) path = path.substring(0, path.length() - 2);
      if (!Files.exists(Path.of(path))) return false;
    }
    return true;
  }
}
