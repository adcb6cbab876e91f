// Stand-in for the host platform: a kind of scratch files with its own folder under the scratches folder
// (registered as scratch.rootType).
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public abstract class RootType {
  public static final ExtensionPointName<RootType> ROOT_EP = ExtensionPointName.create("com.intellij.scratch.rootType");
  private final String myId;
  private final String myDisplayName;

  protected RootType(String id, String displayName) {
    myId = id;
    myDisplayName = displayName;
  }

  public static <T extends RootType> T findByClass(Class<T> aClass) {
    for (RootType t : ROOT_EP.getExtensionList()) if (aClass.isInstance(t)) return aClass.cast(t);
    try {
      java.lang.reflect.Constructor<T> c = aClass.getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The root type whose scratch folder holds the file, or null. */
  public static RootType forFile(com.intellij.openapi.vfs.VirtualFile file) {
    if (file == null) return null;
    for (RootType t : ROOT_EP.getExtensionList()) {
      if (file.getPath().startsWith(ScratchFileService.getInstance().getRootPath(t) + "/")) return t;
    }
    return null;
  }

  public static RootType findById(String id) {
    for (RootType t : ROOT_EP.getExtensionList()) if (t.getId().equals(id)) return t;
    return null;
  }

  public final String getId() {
    return myId;
  }

  public final String getDisplayName() {
    return myDisplayName;
  }

  public boolean isHidden() {
    return myDisplayName == null;
  }

  public Language substituteLanguage(Project project, VirtualFile file) {
    return null;
  }

  public Icon substituteIcon(Project project, VirtualFile file) {
    return null;
  }

  public String substituteName(Project project, VirtualFile file) {
    return null;
  }

  /** Whether the scratches view leaves the file out. */
  public boolean isIgnored(Project project, VirtualFile element) {
    return false;
  }

  /** Has the scratches view call onUpdate when what it shows of this root type changes, until the disposable is disposed. */
  public void registerTreeUpdater(Project project, com.intellij.openapi.Disposable disposable, Runnable onUpdate) {
  }

  /** Whether the file is in this root type's folder. */
  public boolean containsFile(VirtualFile file) {
    return file != null && ScratchFileService.findRootType(file) == this;
  }
}
