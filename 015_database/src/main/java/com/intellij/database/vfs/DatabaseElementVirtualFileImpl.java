package com.intellij.database.vfs;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.QNameUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * The file of a database object in {@link DatabaseVirtualFileSystem}: the object's data (a table's rows), the list of one
 * family of its children (with a family), or its source. It holds the data source's id and the object's path; the object
 * is found in the data source's model when asked for.
 */
public class DatabaseElementVirtualFileImpl extends VirtualFile {
  private final String myPath;
  private final String myDataSourceId;
  private final ObjectPath myObjectPath;
  private final @Nullable ObjectKind myFamily;
  private final boolean mySource;

  DatabaseElementVirtualFileImpl(@NotNull String path, @NotNull String dataSourceId, @NotNull ObjectPath objectPath,
                                 @Nullable ObjectKind family, boolean source) {
    myPath = path;
    myDataSourceId = dataSourceId;
    myObjectPath = objectPath;
    myFamily = family;
    mySource = source;
  }

  /** The file of the element: its source, or its data. */
  public static @Nullable DatabaseElementVirtualFileImpl findFile(@Nullable DbElement element, boolean source) {
    if (element == null) return null;
    ObjectPath path = ObjectPaths.of(element);
    if (path == null) return null;
    return DatabaseVirtualFileSystem.getDatabaseFileSystem().findFile(
      DatabaseVirtualFileSystem.getPath(element.getDataSource().getUniqueId(), path, null, source));
  }

  /** The path of the object's file in {@link DatabaseVirtualFileSystem}. */
  public static @NotNull String getPath(@NotNull DasDataSource dataSource, @NotNull DasObject object, boolean source) {
    ObjectPath path = ObjectPaths.of(object);
    return DatabaseVirtualFileSystem.getPath(dataSource.getUniqueId(), path == null ? ObjectPath.ROOT : path, null, source);
  }

  public @NotNull String getDataSourceId() {
    return myDataSourceId;
  }

  public @NotNull ObjectPath getObjectPath() {
    return myObjectPath;
  }

  /** The family of children the file lists, or null for the object's own file. */
  public @Nullable ObjectKind getFamily() {
    return myFamily;
  }

  public boolean isSource() {
    return mySource;
  }

  public @Nullable DbDataSource findDataSource(@NotNull Project project) {
    return DbPsiFacade.getInstance(project).findDataSource(myDataSourceId);
  }

  /** The object's element, or null when the data source or its model don't hold it (yet). */
  public @Nullable DbElement findElement(@NotNull Project project) {
    DbDataSource dataSource = findDataSource(project);
    if (dataSource == null) return null;
    if (myObjectPath.getKind() == ObjectKind.ROOT) return dataSource;
    DasObject object = QNameUtil.findByPath(dataSource.getModel(), myObjectPath).first();
    return object == null ? null : dataSource.findElement(object);
  }

  @Override
  public String getName() {
    return myFamily == null ? myObjectPath.getName() : myObjectPath.getName() + " " + myFamily.getPluralPresentableName();
  }

  @Override
  public String getPresentableName() {
    return myFamily == null ? myObjectPath.getDisplayName() : myObjectPath.getDisplayName() + " " + myFamily.getPluralPresentableName();
  }

  @Override
  public String getPath() {
    return myPath;
  }

  @Override
  public String getUrl() {
    return DatabaseVirtualFileSystem.PROTOCOL + "://" + myPath;
  }

  @Override
  public String getPresentableUrl() {
    return getPresentableName();
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public boolean isInLocalFileSystem() {
    return false;
  }

  @Override
  public boolean exists() {
    return true;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public long getLength() {
    return 0;
  }

  @Override
  public long getTimeStamp() {
    return 0;
  }

  @Override
  public byte[] contentsToByteArray() {
    return new byte[0];
  }

  @Override
  public java.io.InputStream getInputStream() {
    return new java.io.ByteArrayInputStream(contentsToByteArray());
  }

  @Override
  public java.nio.charset.Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return DatabaseVirtualFileSystem.getDatabaseFileSystem();
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
