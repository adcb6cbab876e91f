// Stand-in for the host platform: the files a drag or the clipboard carries.
package com.intellij.ide.dnd;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileCopyPasteUtil {
  private FileCopyPasteUtil() {}

  public static List<File> getFileListFromAttachedObject(Object attached) {
    if (attached instanceof Transferable t && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      try {
        List<File> result = new ArrayList<>();
        for (Object o : (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor)) if (o instanceof File f) result.add(f);
        return result;
      }
      catch (Exception e) {
        return List.of();
      }
    }
    return List.of();
  }

  public static List<VirtualFile> getVirtualFileListFromAttachedObject(Object attached) {
    List<VirtualFile> result = new ArrayList<>();
    for (File f : getFileListFromAttachedObject(attached)) {
      VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(f);
      if (vf != null) result.add(vf);
    }
    return result;
  }
}
