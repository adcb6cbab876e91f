package com.intellij.database.dataSource.artifacts;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.Artifact;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.ArtifactVersion;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.Channel;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.Item;
import com.intellij.database.util.Version;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.intellij.util.messages.Topic;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The artifact list of the driver libraries. The program's drivers bring their libraries on its class path, so the list
 * is made from the drivers' libraries found there: one version each (the one present), in the "stable" channel.
 */
@Service
public final class DatabaseArtifactManager {
  private static final Logger LOG = Logger.getInstance(DatabaseArtifactManager.class);
  public static final Topic<ArtifactListener> TOPIC = Topic.create("database artifacts", ArtifactListener.class);
  static final String STABLE = "stable";

  private volatile DatabaseArtifactList myList;
  private final Map<String, Path> myFiles = new LinkedHashMap<>();

  public static @NotNull DatabaseArtifactManager getInstance() {
    return ApplicationManager.getApplication().getService(DatabaseArtifactManager.class);
  }

  public static @NotNull DatabaseArtifactList getArtifacts() {
    return getInstance().getList();
  }

  public static @Nullable ArtifactVersion resolveVersion(@Nullable DatabaseDriver driver, @NotNull DatabaseDriver.ArtifactRef ref) {
    return DatabaseArtifactList.resolveVersion(getArtifacts(), ref.getId(), ref.getArtifactVersion(), ref.getChannel(), driver);
  }

  /** The files of an artifact version; none when the version is not present. */
  public static @NotNull List<SimpleClasspathElement> getClasspathElements(@NotNull String id, @Nullable Version version,
                                                                           @NotNull DatabaseArtifactContext context) {
    DatabaseArtifactManager manager = getInstance();
    ArtifactVersion v = DatabaseArtifactList.resolveVersion(manager.getList(), id, version, STABLE, null);
    Path file = manager.myFiles.get(id);
    if (v == null || file == null) return List.of();
    return SimpleClasspathElementFactory.createElements(file.toString());
  }

  /** The file of a present artifact version, or null. */
  @Nullable Path getFile(@NotNull ArtifactVersion version) {
    getList();
    Path file = myFiles.get(version.artifact.id);
    ArtifactVersion present = DatabaseArtifactList.resolveVersion(getList(), version.artifact.id, version.version, null, null);
    return present == null ? null : file;
  }

  private synchronized @NotNull DatabaseArtifactList getList() {
    if (myList == null) myList = scan();
    return myList;
  }

  /** Reads the drivers' libraries again (a library may have been added to the class path). */
  public void checkForUpdates() {
    getList();
  }

  public void forceUpdate(@Nullable Project project) {
    synchronized (this) {
      myList = scan();
    }
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).artifactUpdated(null);
  }

  /** Nothing is kept in a local store here: the version present on the class path is used as it is. */
  public void copyArtifact(@NotNull ArtifactVersion version, @NotNull DatabaseArtifactContext context,
                           @NotNull Consumer<? super ArtifactVersion> onDone) throws IOException {
    if (getFile(version) == null) throw new IOException("No local files of " + version);
    done(version, onDone);
  }

  /** Driver libraries come with the program; a version that is not present cannot be fetched. */
  public void downloadArtifact(@NotNull ArtifactVersion version, @NotNull DatabaseArtifactContext context,
                               @NotNull Consumer<? super ArtifactVersion> onDone) throws IOException {
    if (getFile(version) == null) throw new IOException("Driver files of " + version + " are not available for download");
    done(version, onDone);
  }

  private static void done(@NotNull ArtifactVersion version, @NotNull Consumer<? super ArtifactVersion> onDone) {
    ApplicationManager.getApplication().invokeLater(() -> {
      onDone.consume(version);
      ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).artifactUpdated(version);
    });
  }

  private @NotNull DatabaseArtifactList scan() {
    Map<String, Artifact> artifacts = new LinkedHashMap<>();
    myFiles.clear();
    for (DatabaseDriver driver : DatabaseDriverManager.getInstance().getDrivers()) {
      String driverClass = driver.getDriverClass();
      for (DatabaseDriver.ArtifactRef ref : driver.getArtifacts()) {
        if (artifacts.containsKey(ref.getId()) || driverClass == null) continue;
        Path file = libraryOf(driverClass);
        if (file == null) continue;
        Version version = versionOf(file);
        if (version == null) continue;
        Artifact artifact = new Artifact(ref.getId(), driver.getName());
        List<Item> items = new ArrayList<>();
        items.add(new Item(Item.Type.JAR, file.toUri().toString()));
        artifact.versions.add(new ArtifactVersion(artifact, version, items, List.of(), List.of()));
        artifacts.put(ref.getId(), artifact);
        myFiles.put(ref.getId(), file);
      }
    }
    return new DatabaseArtifactList(artifacts.values(), List.of(new Channel(STABLE)));
  }

  private static @Nullable Path libraryOf(@NotNull String className) {
    try {
      Class<?> c = Class.forName(className, false, DatabaseArtifactManager.class.getClassLoader());
      CodeSource source = c.getProtectionDomain().getCodeSource();
      if (source == null || source.getLocation() == null) return null;
      Path path = Path.of(source.getLocation().toURI());
      return Files.exists(path) ? path : null;
    }
    catch (ClassNotFoundException | LinkageError | java.net.URISyntaxException | IllegalArgumentException e) {
      LOG.debug(e);
      return null;
    }
  }

  private static @Nullable Version versionOf(@NotNull Path file) {
    if (!Files.isRegularFile(file)) return null;
    try (JarFile jar = new JarFile(file.toFile())) {
      Manifest manifest = jar.getManifest();
      if (manifest == null) return null;
      for (String key : List.of("Bundle-Version", "Implementation-Version")) {
        String value = manifest.getMainAttributes().getValue(key);
        if (value != null && value.matches("\\d.*")) return Version.of(value);
      }
      return null;
    }
    catch (IOException e) {
      LOG.debug(e);
      return null;
    }
  }

  /** Told when an artifact version was fetched (null: the whole list changed). */
  public interface ArtifactListener {
    void artifactUpdated(@Nullable ArtifactVersion version);
  }
}
