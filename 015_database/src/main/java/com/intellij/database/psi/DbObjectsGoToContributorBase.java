/*
 * Supplies database object names and navigation targets to the IDE's go-to-symbol search.
 * processNames walks the data sources whose files lie in the search scope, offering each source's
 * own name and then every name in its name index. processElementsWithName looks up objects by name
 * in the same sources and narrows them by visibility, an optional subclass filter and the source's
 * own object filter. The remaining objects are turned into navigation items. Qualified names join
 * an optional group, the source name and the object's qualified name with "/".
 */
package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.TreePattern;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.indexing.DumbModeAccessType;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbObjectsGoToContributorBase implements GotoClassContributor, ChooseByNameContributorEx, DumbAware {

  @Override
  public void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    Project project = scope.getProject();
    if (project == null) return;

    // Names are read with raw index data accepted while dumb mode is ignored, whereas the element
    // lookup below accepts reliable data only.
    DumbModeAccessType.RAW_INDEX_DATA_ACCEPTABLE.ignoreDumbMode(() -> {
      for (DbDataSource ds : getRoots(project, scope)) {
        if (!processNamesInDataSource(ds, processor)) {
          // A false result from the processor stops the walk over the remaining data sources.
          return;
        }
      }
    });
  }

  protected boolean processNamesInDataSource(@NotNull DbDataSource ds, @NotNull Processor<? super String> processor) {
    // The source name is offered first; the && short-circuits, so index names are skipped once the
    // processor declines.
    return processor.process(ds.getName()) && ContainerUtil.process(ds.getNameIndex().getAllNames(), processor);
  }

  @Override
  public void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> processor, @NotNull FindSymbolParameters parameters) {
    Predicate<DasObject> filter = extractFilter(parameters);

    GlobalSearchScope scope = parameters.getSearchScope();
    Project project = scope.getProject();
    if (project == null) return;

    DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(() -> {
      for (DbDataSource dataSource : getRoots(project, scope)) {
        // The per-source method returns nothing, so every data source in scope is visited.
        processElementsWithNameInDataSource(dataSource, name, processor, filter);
      }
    });
  }

  @Nullable
  protected Predicate<DasObject> extractFilter(@NotNull FindSymbolParameters parameters) {
    // Null means no extra filtering; subclasses can override this to derive a predicate from the
    // search parameters.
    return null;
  }

  protected void processElementsWithNameInDataSource(@NotNull DbDataSource dataSource,
                                                     @NotNull String name,
                                                     @NotNull Processor<? super NavigationItem> processor,
                                                     @Nullable Predicate<DasObject> filter) {
    Iterable<DasObject> byName = getObjectsByNameInDataSource(dataSource, name);
    JBIterable<DasObject> objects = filterObjects(byName);
    if (filter != null) {
      objects = objects.filter(filter::test);
    }
    // A null result means the data source sets no object filter, so nothing is removed at this
    // step.
    Condition<DasObject> objectFilter = DbImplUtilCore.buildFilter(dataSource);
    if (objectFilter != null) {
      objects = objects.filter(objectFilter);
    }
    TreePattern introspectionScope = DbImplUtilCore.getIntrospectionScope(dataSource);
    // The filtered objects go to processCandidates together with an isExpandable test bound to the
    // source's introspection scope, and processItem turns each object it passes into a navigation
    // item.
    DbImplUtil.processCandidates(objects, (DasObject o) -> DbImplUtilCore.isExpandable(o, introspectionScope), (DasObject o) -> processItem(dataSource, o, processor));
  }

  @NotNull
  protected Iterable<DasObject> getObjectsByNameInDataSource(@NotNull DbDataSource dataSource, @NotNull String name) {
    Iterable<DasObject> byName = dataSource.getNameIndex().getObjectsByName(name);

    // For example, a source named "prod" searched with "prod" yields the source itself first,
    // followed by the indexed objects called "prod".
    if (dataSource.getName().equals(name)) {
      byName = JBIterable.<DasObject>of(dataSource).append(byName);
    }

    return byName;
  }

  protected boolean processItem(@NotNull DbDataSource dataSource,
                                @NotNull DasObject o,
                                @NotNull Processor<? super NavigationItem> processor) {
    NavigationItem item = getNavigationItem(dataSource, o);
    // An object with no matching database element is skipped but returns true, so processing goes
    // on.
    return item == null || processor.process(item);
  }

  @Nullable
  protected NavigationItem getNavigationItem(DbDataSource dataSource, DasObject o) {
    DbElement element = DbImplUtilCore.findElement(dataSource, o);
    return element == null ? null : DbNavigationUtils.createToSourceNavigatable(element);
  }

  @NotNull
  public JBIterable<DasObject> filterObjects(@NotNull Iterable<DasObject> objects) {
    return JBIterable.from(objects).filter(o -> isVisible(o));
  }

  /**
   * Hides elements whose schema or database is substituted; namespaces and objects that are not
   * BasicElement always pass.
   */
  private static boolean isVisible(DasObject o) {
    BasicElement v = ObjectUtils.tryCast(o, BasicElement.class);
    if (v != null && !(v instanceof BasicNamespace)) {
      BasicSchema sc = v.getSchema();
      // Without a schema, the element's own database is checked instead.
      BasicDatabase db = (sc == null ? v : sc).getDatabase();
      return (sc == null || !sc.isSubstituted()) && (db == null || !db.isSubstituted());
    }
    return true;
  }

  @Override
  @Nullable
  public String getQualifiedName(@NotNull NavigationItem item) {
    DbElement element = DbNavigationUtils.extractDbElement(item);
    if (element == null) return null;
    DbDataSource dataSource = element.getDataSource();
    String groupName = dataSource.getDelegate().getGroupName();
    // For example, group "team" and source "prod" give "team/prod/" followed by the element's
    // qualified name; with no group, the "team/" prefix is dropped.
    return (groupName == null ? "" : groupName + "/") + dataSource.getName() + "/" + QNameUtil.getQualifiedName(element);
  }

  @Nullable
  @Override
  public String getQualifiedNameSeparator() {
    return "/";
  }

  protected JBIterable<DbDataSource> getRoots(@NotNull Project project, @NotNull GlobalSearchScope scope) {
    JBIterable<DbDataSource> result = JBIterable.from(DbPsiFacade.getInstance(project).getDataSources());
    return result.filter(ds -> {
      VirtualFile file = ds.getVirtualFile();
      // Sources without a virtual file are excluded, since scope membership can only be tested on
      // a file.
      return file != null && scope.contains(file);
    });
  }
}
