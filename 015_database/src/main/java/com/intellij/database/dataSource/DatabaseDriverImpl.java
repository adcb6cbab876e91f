package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.util.ui.classpath.SimpleClasspathElement;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A driver definition: a predefined one of {@link DatabaseDriverManager} or one the user made. */
public class DatabaseDriverImpl extends UserDataHolderBase implements DatabaseDriver {
  private final String myId;
  private String myName;
  private String myComment;
  private final Dbms myDbms;
  private String mySqlDialect;
  private String myDriverClass;
  private final List<String> myUrlTemplates = new ArrayList<>();
  private final boolean myPredefined;
  private final List<ArtifactRef> myArtifacts = new ArrayList<>();
  private final List<SimpleClasspathElement> myAdditionalClasspathElements = new ArrayList<>();
  private final List<SimpleClasspathElement> myNativeLibraryPaths = new ArrayList<>();
  private final List<Constraint> myConstraints = new ArrayList<>();
  private final Map<String, String> myDriverProperties = new LinkedHashMap<>();
  private String myVmOptions;
  private String myJrePath;
  private final Map<String, String> myVmEnv = new LinkedHashMap<>();

  public DatabaseDriverImpl(@NotNull String id, @NotNull String name, @NotNull Dbms dbms, @Nullable String driverClass,
                            @NotNull List<String> urlTemplates, boolean predefined) {
    myId = id;
    myName = name;
    myDbms = dbms;
    myDriverClass = driverClass;
    myUrlTemplates.addAll(urlTemplates);
    myPredefined = predefined;
  }

  /** An empty driver the user defines (a new id when none is given). */
  public DatabaseDriverImpl(@Nullable String id, boolean predefined) {
    this(id == null ? java.util.UUID.randomUUID().toString() : id, "", Dbms.UNKNOWN, null, List.of(), predefined);
  }

  public static @NotNull ArtifactRef createArtifactRef(@NotNull String id, @Nullable String version, @NotNull String channel) {
    return new Artifact(id, version, channel);
  }

  public static @NotNull ArtifactRef createArtifactRef(@NotNull String id, @Nullable com.intellij.database.util.Version version,
                                                       @Nullable String channel) {
    return new Artifact(id, version == null ? null : version.toString(), channel == null ? "stable" : channel);
  }

  /** Whether the artifact ref points at the library of the given version. */
  public static boolean matches(@NotNull ArtifactRef ref, @NotNull com.intellij.database.dataSource.artifacts.DatabaseArtifactList.ArtifactVersion version) {
    return version.artifact.isId(ref.getId()) && matches(ref, version.version.toString());
  }

  /** Whether the artifact is the given version of a library (a null version of the ref matches any). */
  public static boolean matches(@NotNull ArtifactRef ref, @NotNull String version) {
    return ref.getVersion() == null || ref.getVersion().equals(version);
  }

  @Override
  public @NotNull String getId() {
    return myId;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  @Override
  public @Nullable String getComment() {
    return myComment;
  }

  public void setComment(@Nullable String comment) {
    myComment = comment;
  }

  @Override
  public @NotNull Icon getIcon(int flags) {
    return myDbms.getIcon();
  }

  @Override
  public @NotNull Dbms getForcedDbms() {
    return myDbms;
  }

  @Override
  public @Nullable String getSqlDialect() {
    return mySqlDialect;
  }

  public void setSqlDialect(@Nullable String sqlDialect) {
    mySqlDialect = sqlDialect;
  }

  @Override
  public @Nullable String getDriverClass() {
    return myDriverClass;
  }

  public void setDriverClass(@Nullable String driverClass) {
    myDriverClass = driverClass;
  }

  @Override
  public @Nullable String getSampleUrl() {
    return myUrlTemplates.isEmpty() ? null : StatelessJdbcUrlParser.sample(myUrlTemplates.get(0));
  }

  /** The URL templates of the driver, the first one the sample's. */
  public @NotNull List<String> getUrlTemplates() {
    return List.copyOf(myUrlTemplates);
  }

  public void setUrlTemplates(@NotNull List<String> templates) {
    replace(myUrlTemplates, templates);
  }

  /** The URL templates that don't parse (each named by its text), with the parser's error. */
  public @NotNull List<com.intellij.openapi.util.Pair<com.intellij.database.dataSource.url.template.UrlTemplate, String>> getTemplatesErrors() {
    List<com.intellij.openapi.util.Pair<com.intellij.database.dataSource.url.template.UrlTemplate, String>> result = new ArrayList<>();
    for (String template : myUrlTemplates) {
      try {
        new StatelessJdbcUrlParser(template);
      }
      catch (RuntimeException e) {
        result.add(com.intellij.openapi.util.Pair.create(new com.intellij.database.dataSource.url.template.UrlTemplate(template, template),
                                                         String.valueOf(e.getMessage())));
      }
    }
    return result;
  }

  @Override
  public @NotNull List<StatelessJdbcUrlParser> getJDBCUrlParsers() {
    List<StatelessJdbcUrlParser> result = new ArrayList<>();
    for (String template : myUrlTemplates) result.add(new StatelessJdbcUrlParser(template));
    return result;
  }

  @Override
  public @NotNull LocalDataSource createDataSource(@Nullable String name) {
    LocalDataSource dataSource = new LocalDataSource();
    dataSource.setName(name == null ? myName : name);
    dataSource.setDatabaseDriver(this);
    return dataSource;
  }

  /** Gives the data source this driver's class and, unless only those are asked, the driver's default settings. */
  public void setDefaultProperties(@NotNull LocalDataSource dataSource, boolean driverOnly) {
    dataSource.setDriverClass(myDriverClass);
    if (driverOnly) return;
    dataSource.getDriverProperties().putAll(myDriverProperties);
    if (myVmOptions != null) dataSource.setVmOptions(myVmOptions);
    dataSource.getVmEnv().putAll(myVmEnv);
  }

  @Override
  public boolean isPredefined() {
    return myPredefined;
  }

  @Override
  public @NotNull List<ArtifactRef> getArtifacts() {
    return myArtifacts;
  }

  @Override
  public @NotNull List<SimpleClasspathElement> getAdditionalClasspathElements() {
    return myAdditionalClasspathElements;
  }

  public void setAdditionalClasspathElements(@NotNull List<? extends SimpleClasspathElement> elements) {
    myAdditionalClasspathElements.clear();
    myAdditionalClasspathElements.addAll(elements);
  }

  @Override
  public @NotNull List<SimpleClasspathElement> getNativeLibraryPaths() {
    return myNativeLibraryPaths;
  }

  public void setNativeLibraryPaths(@NotNull List<? extends SimpleClasspathElement> paths) {
    myNativeLibraryPaths.clear();
    myNativeLibraryPaths.addAll(paths);
  }

  @Override
  public @NotNull List<Constraint> getConstraints() {
    return myConstraints;
  }

  @Override
  public @NotNull Map<String, String> getDriverProperties() {
    return myDriverProperties;
  }

  @Override
  public @Nullable String getVmOptions() {
    return myVmOptions;
  }

  public void setVmOptions(@Nullable String vmOptions) {
    myVmOptions = vmOptions;
  }

  /** The home of the Java the driver is to run in (the driver page's JRE), or null for the program's own. */
  public @Nullable String getJrePath() {
    return myJrePath;
  }

  public void setJrePath(@Nullable String jrePath) {
    myJrePath = jrePath;
  }

  public @NotNull Map<String, String> getVmEnv() {
    return myVmEnv;
  }

  /** A copy under the id (a new one when null). */
  public @NotNull DatabaseDriverImpl copy(@Nullable String id, boolean predefined) {
    DatabaseDriverImpl copy = new DatabaseDriverImpl(id == null ? java.util.UUID.randomUUID().toString() : id, myName, myDbms, myDriverClass, myUrlTemplates, predefined);
    copy.setConfiguration(this);
    return copy;
  }

  /** Takes the settings of the other driver (all but its id, database system and whether it is predefined). */
  void setConfiguration(@NotNull DatabaseDriverImpl o) {
    myName = o.myName;
    myComment = o.myComment;
    mySqlDialect = o.mySqlDialect;
    myDriverClass = o.myDriverClass;
    replace(myUrlTemplates, o.myUrlTemplates);
    setArtifacts(o.myArtifacts);
    replace(myAdditionalClasspathElements, o.myAdditionalClasspathElements);
    replace(myNativeLibraryPaths, o.myNativeLibraryPaths);
    replace(myConstraints, o.myConstraints);
    myDriverProperties.clear();
    myDriverProperties.putAll(o.myDriverProperties);
    myVmOptions = o.myVmOptions;
    myJrePath = o.myJrePath;
    myVmEnv.clear();
    myVmEnv.putAll(o.myVmEnv);
  }

  public void setArtifacts(@NotNull List<ArtifactRef> artifacts) {
    replace(myArtifacts, artifacts);
  }

  private static <E> void replace(List<E> list, List<? extends E> values) {
    List<E> copy = new ArrayList<>(values);
    list.clear();
    list.addAll(copy);
  }

  public boolean equalConfiguration(@NotNull DatabaseDriverImpl o) {
    return myName.equals(o.myName) && Objects.equals(myComment, o.myComment) && Objects.equals(myDriverClass, o.myDriverClass) &&
           Objects.equals(mySqlDialect, o.mySqlDialect) && myUrlTemplates.equals(o.myUrlTemplates) && myArtifacts.equals(o.myArtifacts) &&
           serialized(myAdditionalClasspathElements).equals(serialized(o.myAdditionalClasspathElements)) &&
           serialized(myNativeLibraryPaths).equals(serialized(o.myNativeLibraryPaths)) && myDriverProperties.equals(o.myDriverProperties) &&
           Objects.equals(myVmOptions, o.myVmOptions) && Objects.equals(myJrePath, o.myJrePath) && myVmEnv.equals(o.myVmEnv);
  }

  private static List<String> serialized(List<SimpleClasspathElement> elements) {
    List<String> result = new ArrayList<>();
    for (SimpleClasspathElement element : elements) result.add(element.serialize());
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DatabaseDriverImpl d && myId.equals(d.myId);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }

  private record Artifact(@NotNull String id, @Nullable String version, @NotNull String channel) implements ArtifactRef {
    @Override
    public @NotNull String getId() {
      return id;
    }

    @Override
    public @Nullable String getVersion() {
      return version;
    }

    @Override
    public @NotNull String getChannel() {
      return channel;
    }
  }
}
