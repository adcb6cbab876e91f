/*
 * Decides whether renaming an element is vetoed: database elements are decided by DbRenameHandler,
 * and any other element is vetoed only when its file is a console file that is its own data-source
 * root.
 */
package com.intellij.database.psi;

import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

public final class DbVetoRenameCondition implements Condition<PsiElement> {
  @Override
  public boolean value(PsiElement element) {
    if (element instanceof DbElement) {
      return DbRenameHandler.isVetoedElement((DbElement)element);
    }
    else {
      VirtualFile file = PsiUtilCore.getVirtualFile(element);
      // A null file or a file that is not a console returns false early; otherwise the root
      // returned for the file must be that same file, and a null root compares unequal.
      return file != null && DbVFSUtils.isConsoleFile(file) && Comparing.equal(DbVFSUtils.getDataSourceRoot(file), file);
    }
  }
}
