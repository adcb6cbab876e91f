package com.intellij.database.vfs;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files of database objects: an object's data (a table's rows, or the list of a family of its children) and its
 * source. A path names the data source, the object, the family and whether it is the source:
 * {@code dataSourceId/objectPath[/family][.sql]}. One path gives one file.
 */
public final class DatabaseVirtualFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "db";
  /** The suffix of a source file's path: an object's source (DDL) is the file beside its data file, as the table editor's DDL tab asks for it. */
  private static final String SOURCE = ".sql";
  private static final DatabaseVirtualFileSystem INSTANCE = new DatabaseVirtualFileSystem();

  private final Map<String, DatabaseElementVirtualFileImpl> myFiles = new ConcurrentHashMap<>();

  public static @NotNull DatabaseVirtualFileSystem getDatabaseFileSystem() {
    return INSTANCE;
  }

  public static @NotNull String getPath(@NotNull String dataSourceId, @NotNull ObjectPath path, @Nullable ObjectKind family, boolean source) {
    StringBuilder sb = new StringBuilder(encode(dataSourceId)).append('/').append(encode(path.serialize()));
    if (family != null) sb.append('/').append(encode(family.code()));
    if (source) sb.append(SOURCE);
    return sb.toString();
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  /** The file of the path; null when the path names no object. */
  @Override
  public @Nullable VirtualFile findFileByPath(String path) {
    return findFile(path);
  }

  @Nullable DatabaseElementVirtualFileImpl findFile(@NotNull String path) {
    DatabaseElementVirtualFileImpl file = myFiles.get(path);
    if (file != null) return file;
    boolean source = path.endsWith(SOURCE);
    String[] parts = (source ? path.substring(0, path.length() - SOURCE.length()) : path).split("/");
    if (parts.length < 2 || parts.length > 3) return null;
    ObjectPath objectPath = ObjectPath.deserialize(decode(parts[1]));
    if (objectPath == null) return null;
    ObjectKind family = null;
    if (parts.length == 3 && (family = ObjectKind.getKind(decode(parts[2]))) == null) return null;
    DatabaseElementVirtualFileImpl created = source && family == null
                                             ? new DatabaseElementSourceVirtualFileImpl(path, decode(parts[0]), objectPath)
                                             : new DatabaseElementVirtualFileImpl(path, decode(parts[0]), objectPath, family, source);
    DatabaseElementVirtualFileImpl prev = myFiles.putIfAbsent(path, created);
    return prev != null ? prev : created;
  }

  private static String encode(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

  private static String decode(String text) {
    return URLDecoder.decode(text, StandardCharsets.UTF_8);
  }
}
