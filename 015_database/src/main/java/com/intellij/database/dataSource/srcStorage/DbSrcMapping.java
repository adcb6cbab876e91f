/*
 * Maps between PSI objects in stored database source files and the DbElement nodes of a data
 * source model. getDbElement goes from a source object to its model element. processSources goes
 * the other way: it hands a consumer the element's PSI delegate and the matching declaration in
 * the element's stored source file. One shared instance is used, and it holds no state.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.DataSourceStorageScope;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.PsiObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbTargetUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSrcMapping {
  private static final DbSrcMapping INSTANCE = new DbSrcMapping();

  public static @NotNull DbSrcMapping getInstance() {
    return INSTANCE;
  }

  public @Nullable DbElement getDbElement(@NotNull PsiObject object) {
    if (object instanceof DbElement) return (DbElement)object;
    // The original file is used so that a PSI copy still resolves to the virtual file that backs
    // it.
    PsiFile file = object.getContainingFile();
    file = file != null ? file.getOriginalFile() : null;
    VirtualFile vfile = file != null ? file.getVirtualFile() : null;
    // The element that owns the whole source file; it is the fallback result when no nested object
    // matches.
    DbElement element = vfile != null ? DbImplUtilCore.findElement(file.getProject(), vfile) : null;
    if (element == null) return null;
    DbDataSource dataSource = element.getDataSource();
    // Matches model objects by name, by whether the name is quoted, and by kind, using the data
    // source's model rules.
    Condition<DasObject> condition = DbTargetUtil.matchObject(object.getName(), DbSqlUtilCore.isQuoted(object), object.getKind(), dataSource.getModel());
    // The breadth-first search starts at the file's own object, so the least deeply nested match
    // is found first.
    DasObject first = dataSource.getModel().traverser().withRoot((DasObject)element.getDelegate()).bfsTraversal().filter(condition).first();
    return first == null ? element : DbImplUtilCore.findElement(dataSource, first);
  }

  /**
   * Returns true only if the consumer received at least one element.
   */
  public boolean processSources(@NotNull DbElement el, @NotNull Consumer<PsiElement> consumer) {
    boolean result = false;
    PsiElement delegate = ObjectUtils.tryCast(el.getDelegate(), PsiElement.class);
    if (delegate != null) {
      consumer.consume(delegate);
      result = true;
    }
    DbDataSource ds = el.getDataSource();
    LocalDataSource local = ObjectUtils.tryCast(ds.getDelegate(), LocalDataSource.class);
    // Only local data sources keep source files, and a data source has no source file of its own.
    if (local == null || el == ds) return false;
    // Project-scoped storage puts the project into the path; any other scope passes null.
    Project project = local.getStorageScope() == DataSourceStorageScope.DSSS_PROJECT ? ds.getProject() : null;
    VirtualFile file = DbSrcFileSystem.getInstance().findFileByPath(
      DbSrcFileSystem.getPath(project, ds.getUniqueId(), el, local.getModel(), DbSrcFileSystemCore.ItemType.SRC));
    PsiFile psiFile = file == null ? null : el.getManager().findFile(file);
    // Statements are visited but their children are not, so only objects at statement level or
    // above qualify. The first one whose kind equals the element's kind is taken.
    PsiObject psiSrc = psiFile == null ? null : SyntaxTraverser.psiTraverser(psiFile)
      .expand(psi -> !(psi instanceof SqlStatement))
      .filter(PsiObject.class).filter(DasUtil.byKind(el.getKind()))
      .first();
    if (psiSrc != null) {
      consumer.consume(psiSrc);
      result = true;
    }
    return result;
  }
}
