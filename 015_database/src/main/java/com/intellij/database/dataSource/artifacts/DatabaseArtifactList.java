package com.intellij.database.dataSource.artifacts;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The known driver libraries (artifacts), their versions and the channels a driver may follow instead of a fixed version. */
public final class DatabaseArtifactList {
  private final Map<String, Artifact> myArtifacts = new LinkedHashMap<>();
  private final List<Channel> myChannels = new ArrayList<>();

  public DatabaseArtifactList(@NotNull Collection<Artifact> artifacts, @NotNull Collection<Channel> channels) {
    for (Artifact artifact : artifacts) myArtifacts.put(artifact.id, artifact);
    myChannels.addAll(channels);
  }

  public @Nullable Artifact getArtifact(@Nullable String id) {
    return id == null ? null : myArtifacts.get(id);
  }

  public @NotNull Collection<Artifact> getArtifacts() {
    return Collections.unmodifiableCollection(myArtifacts.values());
  }

  public @NotNull List<Channel> getChannels() {
    return Collections.unmodifiableList(myChannels);
  }

  /**
   * The version of an artifact a driver uses: the given version when the list has it, otherwise (no version given)
   * the newest version of the channel that suits the driver. Null when the artifact or such a version is unknown.
   */
  public static @Nullable ArtifactVersion resolveVersion(@NotNull DatabaseArtifactList list, @NotNull String id, @Nullable Version version,
                                                         @Nullable String channel, @Nullable DatabaseDriver driver) {
    Artifact artifact = list.getArtifact(id);
    if (artifact == null) return null;
    if (version != null) {
      for (ArtifactVersion v : artifact.versions) {
        if (v.version.equals(version)) return v;
      }
      return null;
    }
    ArtifactVersion best = null;
    for (ArtifactVersion v : artifact.versions) {
      if (channel != null && !v.channels.isEmpty() && !v.channels.contains(channel)) continue;
      if (driver != null && !isCompatible(driver, v)) continue;
      if (best == null || best.version.less(v.version)) best = v;
    }
    return best;
  }

  /** Whether a version may be used by the driver: versions made for certain drivers only suit those. */
  public static boolean isCompatible(@NotNull DatabaseDriver driver, @NotNull ArtifactVersion version) {
    return version.drivers.isEmpty() || version.drivers.contains(driver.getId());
  }

  /** What a driver can point at: a channel (the newest version in it) or a fixed version. */
  public interface VersionRef {
    @NotNull String getVersionDisplayName();
  }

  public static final class Channel implements VersionRef {
    public final @NotNull String id;

    public Channel(@NotNull String id) {
      this.id = id;
    }

    public boolean isEnabledFor(@NotNull Artifact artifact) {
      for (ArtifactVersion v : artifact.versions) {
        if (v.channels.isEmpty() || v.channels.contains(id)) return true;
      }
      return false;
    }

    @Override
    public @NotNull String getVersionDisplayName() {
      return "Latest " + id;
    }

    @Override
    public String toString() {
      return id;
    }
  }

  public static final class Artifact {
    public final @NotNull String id;
    public final @NotNull String name;
    public final @NotNull List<ArtifactVersion> versions = new ArrayList<>();

    public Artifact(@NotNull String id, @NotNull String name) {
      this.id = id;
      this.name = name;
    }

    public boolean isId(@Nullable String id) {
      return this.id.equals(id);
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public static final class ArtifactVersion implements VersionRef {
    public final @NotNull Artifact artifact;
    public final @NotNull Version version;
    /** The files of the version: its libraries and licence texts. */
    public final @NotNull List<Item> items;
    /** The channels the version belongs to; none: all of them. */
    public final @NotNull List<String> channels;
    /** The drivers the version is made for; none: all of them. */
    public final @NotNull List<String> drivers;

    public ArtifactVersion(@NotNull Artifact artifact, @NotNull Version version, @NotNull List<Item> items,
                           @NotNull List<String> channels, @NotNull List<String> drivers) {
      this.artifact = artifact;
      this.version = version;
      this.items = items;
      this.channels = channels;
      this.drivers = drivers;
    }

    @Override
    public @NotNull String getVersionDisplayName() {
      return version.toString();
    }

    @Override
    public String toString() {
      return artifact.id + ":" + version;
    }
  }

  public static final class Item {
    public enum Type {JAR, LICENSE}

    public final @NotNull Type type;
    public final @NotNull String url;

    public Item(@NotNull Type type, @NotNull String url) {
      this.type = type;
      this.url = url;
    }
  }
}
