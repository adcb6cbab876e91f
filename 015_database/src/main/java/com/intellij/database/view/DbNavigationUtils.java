/*
 * Decides where a database item should take the user and performs that jump: to table data, the
 * composite table editor, a data source file or console, DDL or SQL source, or the database view.
 * Factory methods run checks such as canNavigateToData and canNavigateToDataSourceFile and return
 * one of several MyNavigationWrapper subclasses. Each wrapper defers the actual jump to a static
 * navigate method until its navigate is called. Helpers turn wrappers and data grid PSI targets
 * back into DbElement or DasObject values. A registry flag switches tree navigation between two
 * orderings.
 */
package com.intellij.database.view;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridPomTarget;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.editor.DatabaseCompositeTableEditorDescriptor;
import com.intellij.database.editor.DatabaseCompositeTableEditorProviderKt;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.editor.OpenDataFileDescriptor;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbElementImpl;
import com.intellij.database.psi.DbSynonymImpl;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbTargetUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.vfs.DatabaseVirtualFileSystem;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TriConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbNavigationUtils {
  /**
   * The key defaults to false, so when it is unset tree navigation prefers data over the data
   * source file (see createFromTreeNavigatable).
   */
  public static boolean isLegacyNavigateToCodeFromTree() {
    return Registry.is("database.legacy.navigate.to.code.from.tree", false);
  }

  /**
   * Data availability is checked on the adjusted element, so a synonym whose target is a table
   * counts as navigable to data even though the synonym itself is not.
   */
  public static boolean canNavigateToData(DbElement dbElement) {
    return DatabaseEditorHelper.isTableDataAvailable(adjustForDataNavigation(dbElement));
  }

  public static boolean canNavigateToSource(DbElement dbElement) {
    return dbElement.canNavigateToSource();
  }

  public static void navigateToData(DbElement table, boolean requestFocus) {
    navigateToData(table, requestFocus, null, null);
  }

  /**
   * The Kotlin helper builds the descriptor from the table, an optional column subset and an
   * optional filter; a null descriptor means no data file can be opened, and the call then does
   * nothing.
   */
  public static void navigateToData(DbElement table, boolean requestFocus, String @Nullable [] columnNames, @Nullable TriConsumer<DdlBuilder, List<DasColumn>, Dbms> filterCondition) {
    OpenDataFileDescriptor descriptor = DbNavigationUtilsKt.createDataFileDescriptor(table, columnNames, filterCondition);
    if (descriptor != null) descriptor.navigate(requestFocus);
  }

  public static void navigateToData(DbElement dsObj, ObjectKind family, boolean requestFocus) {
    // The virtual file path is built from the data source id, the object path and the object kind;
    // if no file is found at that path, nothing is opened.
    String url = DatabaseVirtualFileSystem.getPath(dsObj.getDataSource().getUniqueId(), ObjectPaths.of(dsObj), family, false);
    VirtualFile file = DatabaseVirtualFileSystem.getDatabaseFileSystem().findFileByPath(url);
    if (file != null) {
      new OpenDataFileDescriptor(dsObj.getProject(), file, null, null, null, null).navigate(requestFocus);
    }
  }

  public static @NotNull DbElement adjustForDataNavigation(DbElement e) {
    // Target adjustment runs first, then a synonym is replaced by its resolved target; if
    // resolution yields null the synonym itself is kept, so the result is never null.
    e = DbTargetUtil.adjustForNavigation(e);
    if (e instanceof DbSynonymImpl) {
      e = ObjectUtils.notNull(((DbSynonymImpl)e).resolveTarget(), e);
    }
    return e;
  }

  public static @NotNull NavigationItem createToDatabaseViewNavigatable(@NotNull DbElement element) {
    // Keeps the name, icon and presentation from MyNavigationWrapper but selects the element in
    // the database view instead of opening it.
    return new MyNavigationWrapper(element) {
      @Override
      public void navigate(boolean requestFocus) {
        navigateToDatabaseView(myElement, requestFocus);
      }
    };
  }


  public static @NotNull NavigationItem createToDataOrSourceNavigatable(@NotNull DbElement element) {
    // Elements with data open in the data editor; for the others createToSourceNavigatable returns
    // the element itself.
    return canNavigateToData(element) ? createToDataNavigatable(element) : createToSourceNavigatable(element);
  }


  public static @NotNull MyNavigationWrapper createToDataNavigatable(@NotNull DbElement element) {
    return new DbToDataNavWrapper(element);
  }

  private static @NotNull NavigationItem createCompositeEditorNavigatable(@NotNull DbElement element) {
    // When the composite editor is disabled this falls back to the plain data wrapper, so callers
    // get a data view either way.
    return DatabaseCompositeTableEditorProviderKt.isCompositeEditorEnabled()
           ? new DbToCompositeEditorNavWrapper(element)
           : createToDataNavigatable(element);
  }

  public static @NotNull NavigationItem createToDataSourceFileNavigatable(@NotNull DbElement element) {
    return new DbToDsFileNavWrapper(element);
  }

  public static @NotNull NavigationItem createToSourceNavigatable(@NotNull DbElement element) {
    // Only elements that also have data get the DDL wrapper; otherwise the element itself is
    // returned and its own navigate reaches the source.
    return canNavigateToData(element) ? new DbToSrcNavWrapper(element) : element;
  }

  public static @NotNull NavigationItem createFromTreeFamilyNavigatable(@NotNull DbElement element, final @NotNull ObjectKind family) {
    // Has no presentation and takes its name from the kind's presentable name; canNavigate reports
    // true even when no virtual file exists for that kind, in which case navigate opens nothing.
    return new NavigationItem() {

      public @Nullable String getName() {
        return family.getPresentableName();
      }

      public @Nullable ItemPresentation getPresentation() {
        return null;
      }

      @Override
      public void navigate(boolean requestFocus) {
        navigateToData(element, family, requestFocus);
      }

      @Override
      public boolean canNavigate() {
        return true;
      }
    };
  }

  public static @NotNull NavigationItem createFromTreeNavigatable(@NotNull DbElement element) {
    // Legacy order is data source file, then source. The default order is data, then data source
    // file, then source: a table goes to its data, a namespace of a local data source without data
    // goes to a console, and anything else goes to its source.
    if (isLegacyNavigateToCodeFromTree()) {
      return canNavigateToDataSourceFile(element) ? createToDataSourceFileNavigatable(element) : createToSourceNavigatable(element);
    }

    if (canNavigateToData(element)) {
      return createCompositeEditorNavigatable(element);
    }

    if (canNavigateToDataSourceFile(element)) {
      return createToDataSourceFileNavigatable(element);
    }

    return createToSourceNavigatable(element);
  }

  public static PsiElement unwrapNavWrapper(@Nullable Navigatable e) {
    // Wrappers expose their element through getTargetElement; any other navigatable is returned
    // only if it is itself a PSI element, otherwise the result is null, as it is for null input.
    return e instanceof PsiElementNavigationItem ? ((PsiElementNavigationItem)e).getTargetElement() : ObjectUtils.tryCast(e, PsiElement.class);
  }

  public static DbElement extractDbElementFromPsi(@NotNull PsiElement e) {
    // A direct DbElement wins; otherwise grid PSI targets are unwrapped and the first DbElement
    // among the resulting objects is returned, or null when there is none or e is not a grid
    // target.
    if (e instanceof DbElement) return (DbElement)e;
    Iterable<DasObject> elements = unwrapElements(e);
    return elements == null ? null : ContainerUtil.getFirstItem(JBIterable.from(elements).filter(DbElement.class));
  }

  @Contract("null->null")
  public static DbElement extractDbElement(@Nullable Navigatable e) {
    return ObjectUtils.tryCast(unwrapNavWrapper(e), DbElement.class);
  }

  public static boolean isToSourceNavigatable(@Nullable Navigatable e) {
    // Bare DbElements count here because createToSourceNavigatable returns the element itself when
    // it has no data.
    return e instanceof DbToSrcNavWrapper || e instanceof DbElement;
  }

  public static @Nullable JBIterable<DasObject> unwrapElements(@Nullable PsiElement e) {
    // Three grid target kinds are tried in order. A cell selection yields the database objects of
    // its rows followed by the columns of its columns, dropping indices that map to nothing. A
    // column yields its single column, and a whole grid yields its table. Any other input returns
    // null rather than an empty iterable.
    DataGridPomTarget.Cell cellElem = DataGridPomTarget.unwrapCell(e);
    if (cellElem != null) {
      //noinspection CastToIncompatibleInterface
      return cellElem.rows.asIterable().filterMap(ri -> DataGridUtil.getDatabaseObject(cellElem.dataGrid, ri)).append(
        cellElem.columns.asIterable().filterMap(ci -> DataGridUtil.getDatabaseColumn((CoreGrid)cellElem.dataGrid, ci)));
    }
    DataGridPomTarget.Column colElem = DataGridPomTarget.unwrapColumn(e);
    if (colElem != null) {
      //noinspection CastToIncompatibleInterface
      return JBIterable.of(DataGridUtil.getDatabaseColumn((CoreGrid)colElem.dataGrid, colElem.column));
    }
    DataGrid gridElem = DataGridPomTarget.unwrapDataGrid(e);
    return gridElem == null ? null : JBIterable.of(DataGridUtilCore.getDatabaseTable((CoreGrid)gridElem));
  }

  public static void navigateToDatabaseView(@NotNull final DbElement element, final boolean requestFocus) {
    final Project project = element.getProject();
    // Only this one element is selected, in the database view of its own project.
    DatabaseView.select(project, Collections.singleton(element), requestFocus, true);
  }

  public static void navigateToSource(@NotNull DbElement dbElement, boolean requestFocus) {
    // SQL-backed elements are handled entirely by navigateToSqlElement, which returns true even
    // when it only shows an error hint.
    if (navigateToSqlElement(dbElement, requestFocus)) {
      return;
    }

    // Data sources skip the file lookup; they, and elements with no containing file, fall back to
    // selection in the database view.
    VirtualFile file = dbElement instanceof DbDataSource ? null : DbTargetUtil.getContainingFile(dbElement, true);
    if (file == null) {
      navigateToDatabaseView(dbElement, requestFocus);
    }
    else {
      DbNavigationUtilsKt.navigateToSource(dbElement, file, requestFocus);
    }
  }

  public static boolean canNavigateToDataSourceFile(@NotNull DbElement element) {
    // A namespace qualifies only when its data source resolves to a local data source, matching
    // navigateToDataSourceFile, which returns silently for a namespace without one.
    return element instanceof DbDataSource ||
           element instanceof DasNamespace && DbImplUtil.getMaybeLocalDataSource(element.getDataSource()) != null;
  }

  public static void navigateToDataSourceFile(@NotNull DbElement element, boolean requestFocus) {
    if (element instanceof DbDataSource) {
      DasDataSource dataSource = ((DbDataSource) element).getDelegate();
      VirtualFile file = null;
      // A DDL-backed source opens its first root file; a local data source reuses an existing
      // console file and creates one only when none exists.
      if (dataSource instanceof SqlDataSource) {
        file = ContainerUtil.getFirstItem(((SqlDataSource)dataSource).getRoots());
      }
      else if (dataSource instanceof LocalDataSource) {
        LocalDataSource ldb = (LocalDataSource) dataSource;
        file = DatabaseEditorHelper.findExistingConsoleVirtualFile(ldb);
        if (file == null) {
          file = DatabaseEditorHelper.getConsoleVirtualFile(ldb);
        }
      }
      if (file != null) {
        // Offset -1 opens the file without moving the caret to a particular position.
        PsiNavigationSupport.getInstance().createNavigatable(element.getProject(), file, -1).navigate(requestFocus);
      }
      else {
        // The hint names the lookup that failed: a missing DDL file for SQL data sources, a
        // missing console for local and any other delegate type.
        String message = dataSource instanceof SqlDataSource
                         ? DatabaseBundle.message("dialog.message.no.source.for.ddl.data.source")
                         : DatabaseBundle.message("dialog.message.no.console.for.data.source");
        CommonRefactoringUtil.showErrorHint(element.getProject(), null,
                                            message,
                                            DatabaseBundle.message("dialog.title.unable.to.navigate"), null);
      }
    }
    else if (element instanceof DasNamespace) {
      // Namespaces open a console scoped to themselves, passing the namespace delegate to
      // openConsoleForFile.
      LocalDataSource r = DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
      if (r == null) return;
      DbDataSource ds = element.getDataSource();
      VirtualFile f = DatabaseEditorHelper.getConsoleVirtualFile(r);
      if (f != null) {
        DatabaseEditorHelper.openConsoleForFile(element.getProject(), ds, (DasNamespace)element.getDelegate(), f);
      }
      else {
        CommonRefactoringUtil.showErrorHint(element.getProject(), null,
                                            DatabaseBundle.message("dialog.message.no.console.for.data.source"),
                                            DatabaseBundle.message("dialog.title.unable.to.navigate"), null);
      }
    }
  }

  private static boolean navigateToSqlElement(@NotNull DbElement dbElement, boolean focus) {
    // Returns false only for non-SQL elements, letting navigateToSource fall back to the
    // containing file; once it returns true, navigation or an error hint has already happened.
    if (!DbSqlUtil.isSqlElement(dbElement)) return false;

    // Resolving the SQL source element runs under a modal progress dialog, so the user waits while
    // it is computed.
    DasObject el = ActionUtil.underModalProgress(dbElement.getProject(), DatabaseBundle.message("progress.title.computing.target.symbol"),
                                                 () -> DbSqlUtilCore.getSqlSourceElement(dbElement));
    if (el instanceof DbElement) {
      // If the source element is the element itself, recursing into navigateToSource would loop
      // forever, so an error hint is shown instead; any other DbElement target is navigated
      // recursively.
      if (el == dbElement) {
        CommonRefactoringUtil.showErrorHint(dbElement.getProject(), null,
                                            DatabaseBundle.message("dialog.message.no.code.for.item"),
                                            DatabaseBundle.message("dialog.title.unable.to.navigate"), null);
      }
      else {
        navigateToSource((DbElement)el, focus);
      }
      return true;
    }
    // Other results must be PSI elements or symbols with a navigation element; anything else,
    // including null, ends in the error hint.
    PsiElement psi = el instanceof PsiElement ? (PsiElement)el : el instanceof DasSymbol ? ((DasSymbol)el).getNavigationElement() : null;
    Navigatable n = psi == null ? null : PsiNavigationSupport.getInstance().getDescriptor(psi);
    if (n != null) {
      n.navigate(focus);
    }
    else {
      CommonRefactoringUtil.showErrorHint(dbElement.getProject(), null,
                                          DatabaseBundle.message("dialog.message.no.code.for.item"),
                                          DatabaseBundle.message("dialog.title.unable.to.navigate"), null);
    }
    return true;
  }

  private static class DbToSrcNavWrapper extends MyNavigationWrapper {
    DbToSrcNavWrapper(@NotNull DbElement element) { super(element); }

    @Override
    public void navigate(final boolean requestFocus) {
      navigateToSource(myElement, requestFocus);
    }

    @Override
    public String getPresentableText() {
      // The suffix marks the source entry only when a data entry for the same element can also
      // exist, so the two can be told apart in a list.
      return super.getPresentableText() + (canNavigateToData(myElement) ? " (DDL)" : "");
    }
  }

  private static class DbToDataNavWrapper extends MyNavigationWrapper {
    DbToDataNavWrapper(@NotNull DbElement element) { super(element); }

    @Override
    public void navigate(boolean requestFocus) {
      navigateToData(myElement, requestFocus);
    }
  }

  private static class DbToCompositeEditorNavWrapper extends MyNavigationWrapper {
    DbToCompositeEditorNavWrapper(@NotNull DbElement element) { super(element); }

    @Override
    public void navigate(boolean requestFocus) {
      DatabaseCompositeTableEditorDescriptor fileDescriptor = DbNavigationUtilsKt.createCompositeFileDescriptor(myElement);
      // A null descriptor means the composite editor cannot open this element, and navigate then
      // does nothing.
      if (fileDescriptor == null) return;
      fileDescriptor.navigate(requestFocus);
    }
  }

  private static class DbToDsFileNavWrapper extends MyNavigationWrapper {
    DbToDsFileNavWrapper(@NotNull DbElement element) { super(element); }

    @Override
    public void navigate(boolean requestFocus) {
      navigateToDataSourceFile(myElement, requestFocus);
    }
  }

  /**
   * Base for every wrapper: it holds the element, reports it as the target, serves as its own
   * presentation and passes name, icon, text and location through to the element. It always claims
   * it can navigate; subclasses supply navigate.
   */
  public static abstract class MyNavigationWrapper implements PsiElementNavigationItem, ItemPresentation {
    protected final @NotNull DbElementImpl myElement;

    public MyNavigationWrapper(@NotNull DbElement element) {
      // The cast requires every element passed in to be a DbElementImpl; any other DbElement
      // implementation throws ClassCastException here.
      myElement = (DbElementImpl)element;
    }

    @Override
    public @Nullable PsiElement getTargetElement() {
      return myElement;
    }

    @Override
    public boolean canNavigate() {
      return true;
    }

    @Override
    public boolean canNavigateToSource() {
      return true;
    }

    @Override
    public ItemPresentation getPresentation() {
      return this;
    }


    @Override
    public String getName() {
      return myElement.getName();
    }

    @Override
    public int hashCode() {
      // The hash is the element's own, so wrappers of different subclasses for one element share a
      // hash and only equals separates them.
      return myElement.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      // Wrappers are equal only when they are of the exact same subclass and wrap equivalent
      // elements, so a data wrapper and a source wrapper for the same table stay distinct.
      return getClass() == obj.getClass() && myElement.isEquivalentTo(((MyNavigationWrapper)obj).myElement) ;
    }

    @Override
    public @Nullable Icon getIcon(boolean unused) {
      return myElement.getIcon(unused);
    }

    @Override
    public String getPresentableText() {
      return myElement.getPresentableText();
    }

    @Override
    public @NlsSafe @Nullable String getLocationString() {
      return myElement.getLocationString();
    }
  }
}
