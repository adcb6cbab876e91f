package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The files of database objects' sources kept on disk: the source as edited (SRC), as the server had it (ORIG) and the
 * base the user compares with (USER_BASE). A file's path names the project (or "app"), the data source and the object:
 * {@code project/dataSourceId/objectPath.type.sql}.
 */
public abstract class DbSrcFileSystemCore extends VirtualFileSystem {
  public static final String PROTOCOL = "dbsrc";
  static final String APP = "app";

  /** The kinds of files of an object's source. */
  public enum ItemType {
    SRC("sql"), ORIG("orig.sql"), USER_BASE("base.sql");

    final String suffix;

    ItemType(@NotNull String suffix) {
      this.suffix = suffix;
    }

    /** Whether the file name is of this type (an ".orig.sql" name is not SRC's). */
    public boolean is(@NotNull String fileName) {
      return of(fileName) == this;
    }

    /** The type of the file name: that of the longest suffix it ends with. */
    static @Nullable ItemType of(@NotNull String fileName) {
      ItemType found = null;
      for (ItemType t : values()) {
        if (fileName.endsWith("." + t.suffix) && (found == null || t.suffix.length() > found.suffix.length())) found = t;
      }
      return found;
    }
  }

  /** Takes the parts of a file's path. */
  public interface ItemProcessor<T> {
    T processFile(@Nullable Project project, @NotNull String dataSourceId, @NotNull ObjectPath path, @NotNull ItemType type);
  }

  /** The path of the object's file of the type; with no object (or data source), the path of the folder above it. */
  public static @NotNull String getPath(@NotNull String projectId, @Nullable String dataSourceId, @Nullable ObjectPath object, @Nullable ItemType type) {
    StringBuilder sb = new StringBuilder(projectId);
    if (dataSourceId == null) return sb.toString();
    sb.append('/').append(encode(dataSourceId));
    if (object == null) return sb.toString();
    sb.append('/').append(encode(object.serialize())).append('.').append((type == null ? ItemType.SRC : type).suffix);
    return sb.toString();
  }

  /** Gives the parts of a file's path to the processor; null when the path is not of an object's file. */
  public static <T> @Nullable T processPath(@NotNull String path, @NotNull ItemProcessor<T> processor) {
    String[] parts = path.replace('\\', '/').replaceAll("^/+", "").split("/");
    if (parts.length != 3) return null;
    ItemType type = ItemType.of(parts[2]);
    if (type == null) return null;
    ObjectPath objectPath = ObjectPath.deserialize(decode(parts[2].substring(0, parts[2].length() - type.suffix.length() - 1)));
    if (objectPath == null) return null;
    return processor.processFile(Ref.deref(DbSrcUtils.getProject(path)), decode(parts[1]), objectPath, type);
  }

  /** Gives the parts of the file's path to the processor; null when it is not an object's source file. */
  public static <T> @Nullable T processPath(@NotNull VirtualFile file, @NotNull ItemProcessor<T> processor) {
    String relative = DbSrcUtilsCore.getRelativePath(file);
    return relative == null ? null : processPath(relative, processor);
  }

  static @NotNull String encode(@NotNull String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

  static @NotNull String decode(@NotNull String text) {
    return URLDecoder.decode(text, StandardCharsets.UTF_8);
  }
}
