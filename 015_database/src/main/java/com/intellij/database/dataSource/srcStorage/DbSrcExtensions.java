/*
 * Labels usages found in database source files by the kind of object that the file's path encodes.
 * Each label is a bundle message filled with the capitalized plural name of that kind.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.intellij.util.containers.ConcurrentFactoryMap;

import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSrcExtensions {

  public static final class UsageTypeExtension implements UsageTypeProvider {
    /**
     * Holds one UsageType per ObjectKind. Each is created on the first lookup and then reused, and
     * the concurrent map lets parallel callers share the same instances.
     */
    private static final ConcurrentMap<ObjectKind, UsageType> ourUsageTypes = ConcurrentFactoryMap.createMap(
      kind -> new UsageType(DatabaseBundle.message("usage.in.0", StringUtil.capitalize(kind.getPluralPresentableName()))));

    @Override
    public @Nullable UsageType getUsageType(@NotNull PsiElement element) {
      VirtualFile file = PsiUtilCore.getVirtualFile(element);
      // A kind is read from the path only for database source files. Other files, or paths with no
      // kind, lead to a null result, so this provider gives the element no type.
      ObjectKind kind = DbSrcUtilsCore.isDbSrcFile(file) ? DbSrcUtils.getKind(file.getPath()) : null;
      return kind == null ? null : ourUsageTypes.get(kind);
    }
  }
}
