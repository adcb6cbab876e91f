/*
 * Supplies find-usages results for database objects. For an SQL file, it reports each data source
 * whose SQL delegate contains that file. For a database element, it walks every object in the
 * element's data source model and reports the ones that reference the target. Each usage is passed
 * to the processor, and a false return stops the search at once. getUsageType labels usages of any
 * DbElement as schema usages.
 */
package com.intellij.database.psi;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbUtil;
import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.psi.SqlFile;
import com.intellij.usages.Usage;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.intellij.util.Processor;
import com.intellij.util.containers.JBTreeTraverser;

import org.jetbrains.annotations.NotNull;

public final class DbCustomUsageSearcher extends CustomUsageSearcher implements UsageTypeProvider {
  private static final UsageType SCHEMA_USAGE_TYPE = new UsageType(DatabaseBundle.messagePointer("usage.type.schema"));

  @Override
  public UsageType getUsageType(@NotNull PsiElement element) {
    if (element instanceof DbElement) return SCHEMA_USAGE_TYPE;
    // Null leaves the usage type to other providers.
    return null;
  }

  @Override
  public void processElementUsages(@NotNull PsiElement element, @NotNull Processor<? super Usage> processor, @NotNull FindUsagesOptions options) {
    if (element instanceof SqlFile) {
      VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
      for (DbDataSource dataSource : DbPsiFacade.getInstance(element.getProject()).getDataSources()) {
        DasDataSource delegate = dataSource.getDelegate();
        // Only data sources backed by an SqlDataSource can contain SQL files; other delegates are
        // skipped.
        if (delegate instanceof SqlDataSource && ((SqlDataSource)delegate).containsFile(virtualFile)) {
          if (!processor.process(new DbElementUsage(dataSource.getName(), dataSource))) return;
        }
      }
      return;
    }
    DasObject target = DbUtil.getDasObject(element);
    if (target != null && element instanceof DbElement) {
      // SQL elements get no usages from this searcher.
      if (DbSqlUtil.isSqlElement((DbElement)element)) return;
      DbDataSource dataSource = ((DbElement)element).getDataSource();
      ObjectKind targetKind = target.getKind();
      // Objects of kind NONE are never searched for references.
      if (targetKind == ObjectKind.NONE) return;

      JBTreeTraverser<DasObject> traverser = dataSource.getDelegate().getModel().traverser();
      for (DasObject o : traverser) {
        // The model walk can be long, so cancellation is checked once per visited object.
        ProgressManager.checkCanceled();
        if (DbSqlUtilCore.referencesTarget(o, target, targetKind)) {
          DbElement oo = DbImplUtilCore.findElement(dataSource, o);
          // Model objects with no matching PSI element are skipped without stopping the search.
          if (oo == null) continue;
          if (!processor.process(createUsage(oo, (DbElement)element))) return;
        }
      }
    }
  }

  /**
   * Building the usage reads PSI, so it runs inside a read action.
   */
  private static Usage createUsage(@NotNull DbElement o, @NotNull DbElement resolveTo) {
    return ReadAction.compute(() -> DbElementUsage.create(o, resolveTo));
  }

}
