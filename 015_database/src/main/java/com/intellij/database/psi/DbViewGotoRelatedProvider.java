/*
 * Collects the targets for the Go to Related action on a database object or on PSI that resolves
 * to one. getItems finds the object, adds kind-specific targets (foreign-key partner columns,
 * constraint and index columns, synonym targets, mapped, derived and parent data sources), then
 * predecessors and successors from the basic model. Items go into an insertion-ordered map keyed
 * by object, which both orders the popup and removes duplicates. SQL console files found on disk
 * for a data source go into a separate list appended at the end.
 */
package com.intellij.database.psi;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.DbConsoleRootType;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasConstraint;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasSynonym;
import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.ModelRelationManager;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DatabaseTargetElementEvaluator;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.navigation.GotoRelatedProvider;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbViewGotoRelatedProvider extends GotoRelatedProvider {
  @NotNull
  @Override
  public List<? extends GotoRelatedItem> getItems(@NotNull PsiElement element) {
    Project project = element.getProject();
    DbElement e = DbNavigationUtils.extractDbElementFromPsi(element);
    // Takes the first source that yields an object: a DbElement extracted from the PSI, the
    // element itself when it is a DasObject, or else the first database element SqlPsiFacade
    // relates to it; with none, the result is empty.
    DasObject o = e != null ? e :
                  element instanceof DasObject ? (DasObject)element :
                  (DasObject)SqlPsiFacade.getInstance(project).findRelatedDbElements(element, false).first();
    if (o == null) return Collections.emptyList();

    // Keyed by object so each target appears once, in the order the branches below add them;
    // console files go to re instead and always follow the model items.
    Map<DasObject, GotoRelatedItem> r = new LinkedHashMap<>();
    List<GotoRelatedItem> re = new ArrayList<>();
    if (o instanceof DasColumn) {
      addForeignKeys(project, r, (DasColumn)o);
    }
    else if (o instanceof DasTableChild) {
      if (o instanceof DasForeignKey) {
        // A foreign key first lists the columns it references, then, under a referring separator,
        // its own columns; other constraints and indexes list their columns without a title.
        addItems(r, ((DasForeignKey)o).getRefColumns(), DatabaseBundle.message("separator.referenced"));
      }

      if (o instanceof DasConstraint) {
        String refTitle = o instanceof DasForeignKey ? DatabaseBundle.message("separator.referring") : "";
        addItems(r, ((DasConstraint)o).getColumnsRef(), refTitle);
      }
      else if (o instanceof DasIndex) {
        addItems(r, ((DasIndex)o).getColumnsRef(), "");
      }
    }
    else if (o instanceof DasSynonym) {
      addItem(r, ((DasSynonym)o).resolveTarget());
    }
    else if (o instanceof DbDataSource) {
      DbDataSource ds = (DbDataSource)o;
      addAssociations(project, r, ds);
      addDataSourceFiles(ds, re, element.getManager());
    }

    // Runs for every kind of object; because addItem ignores keys already present, an object found
    // above keeps its earlier title.
    addPredecessors(o, r);
    addSuccessors(o, r);
    List<GotoRelatedItem> res = new ArrayList<>(r.values());
    res.addAll(re);
    return res;
  }

  /**
   * Covers both directions: keys declared on the column's table and keys of other tables that
   * point at it.
   */
  private static void addForeignKeys(Project project, Map<DasObject, GotoRelatedItem> r, DasColumn o) {
    addForeignKeys(project, r, o, true);
    addForeignKeys(project, r, o, false);
  }

  private static void addForeignKeys(Project project, Map<DasObject, GotoRelatedItem> r, DasColumn o, boolean direct) {
    for (DasForeignKey fk : direct ? ModelRelationManager.getForeignKeys(project, o.getTable()) :
                            ModelRelationManager.getExportedKeys(project, o.getTable())) {
      MultiRef<? extends DasTypedObject> r1 = fk.getColumnsRef();
      MultiRef<? extends DasTypedObject> r2 = fk.getRefColumns();
      // Walks source and target column names in step; for exported keys the roles swap. Example:
      // key (a, b) -> (x, y) on column b: it1 yields a then b, it2 has moved to y, so y is
      // resolved and added.
      MultiRef.It<?> it1 = (direct ? r1 : r2).iterate();
      MultiRef.It<?> it2 = (direct ? r2 : r1).iterate();
      while (it1.hasNext()) {
        String name = it1.next();
        if (it2.hasNext()) it2.next();
        if (!Objects.equals(name, o.getName())) continue;
        addItem(r, (DasObject)it2.resolve());
      }
    }
  }

  /**
   * Looks for a directory named after the data source's unique id under the scratch root of the
   * console root type; if either directory is missing, nothing is added.
   */
  private static void addDataSourceFiles(DasDataSource ds, List<GotoRelatedItem> re, final PsiManager psiManager) {
    String dsid = ds.getUniqueId();
    final DbConsoleRootType rootType = DbConsoleRootType.getInstance();
    VirtualFile rootDir = LocalFileSystem.getInstance().findFileByPath(ScratchFileService.getInstance().getRootPath(rootType));
    VirtualFile root = rootDir != null && rootDir.isDirectory() ? rootDir.findChild(dsid) : null;
    if (root == null || !root.isDirectory()) return;
    final List<GotoRelatedItem> resultExt = re;
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>() {
      @Override
      public boolean visitFile(@NotNull final VirtualFile file) {
        // Returning true descends into subdirectories and keeps walking after each file, so SQL
        // files at any depth are listed; other file types are skipped.
        if (file.isDirectory()) return true;
        PsiFile f = psiManager.findFile(file);
        if (f instanceof SqlFile) {
          resultExt.add(new GotoRelatedItem(f) {
            @NlsSafe
            @Nullable
            @Override
            public String getCustomName() {
              return rootType.substituteName(psiManager.getProject(), file);
            }

            @Nls
            @Override
            public String getCustomContainerName() {
              return "(" + rootType.getDisplayName() + ")";
            }

            @Nullable
            @Override
            public Icon getCustomIcon() {
              return rootType.substituteIcon(psiManager.getProject(), file);
            }
          });
        }
        return true;
      }
    });
  }

  private static void addAssociations(Project project, Map<DasObject, GotoRelatedItem> r, DbDataSource ds) {
    String dsid = ds.getUniqueId();
    // Collects the ids on the other side of each DDL mapping involving this data source: the DDL
    // side when this is the mapped data source, the data source side otherwise.
    Set<String> names = DdlMappingsManager.getInstance(project).iterateMappings()
      .filter((DdlMapping m) -> m.isDdlDataSourceId(dsid) || m.isDataSourceId(dsid))
      .filterMap((DdlMapping m) -> m.isDataSourceId(dsid) ? m.getDdlDataSourceId() : m.getDataSourceId())
      .toSet();
    // addDataSourceItem replaces existing entries, so a data source both mapped and derived ends
    // up labelled derived, and the parent label set last overrides earlier ones; the map keeps the
    // first insertion position.
    for (DbDataSource d : DbPsiFacade.getInstance(project).getDataSources()) {
      if (names.contains(d.getUniqueId())) addDataSourceItem(r, d, "", DatabaseBundle.message("mapped.data.source"));
      DbDataSource p = getParentDataSource(d);
      if (p != null && p.getUniqueId().equals(dsid)) addDataSourceItem(r, d, "", DatabaseBundle.message("derived.data.source"));
    }
    DbDataSource p = getParentDataSource(ds);
    if (p != null) addDataSourceItem(r, p, "", DatabaseBundle.message("parent.data.source"));
  }

  @Nullable
  private static DbDataSource getParentDataSource(DbDataSource d) {
    // Only a delegate that is an SqlDataSource can report a parent; any other delegate yields
    // null.
    DasDataSource ds = d.getDelegate();
    return ds instanceof SqlDataSource ? ((SqlDataSource)ds).getParentDataSource() : null;
  }

  /**
   * Only objects with a basic model element take part; each predecessor is looked up in the same
   * data source and skipped when no DbElement matches it.
   */
  private static void addPredecessors(DasObject o, Map<DasObject, GotoRelatedItem> r) {
    BasicElement e = DbImplUtilCore.getMaybeBasicElement(o);
    if (e != null) {
      DbDataSource ds = ((DbElement)o).getDataSource();
      for (BasicElement p : e.getPredecessors()) {
        DbElement tgt = DbImplUtilCore.findElement(ds, p);
        if (tgt != null) addItem(r, tgt);
      }
    }
  }

  private static void addSuccessors(DasObject o, Map<DasObject, GotoRelatedItem> r) {
    BasicElement e = DbImplUtilCore.getMaybeBasicElement(o);
    if (e != null) {
      DbDataSource ds = ((DbElement)o).getDataSource();
      // Finds successors by scanning every visible object of the data source for those listing e
      // among their predecessors, so the cost grows with the model; objects already added as
      // predecessors keep their empty title.
      for (BasicElement n : DbImplUtilCore.traverseVisibleObjects(ds).filter(BasicElement.class)) {
        if (n != e && ContainerUtil.find(n.getPredecessors(), e) != null) {
          DbElement tgt = DbImplUtilCore.findElement(ds, n);
          if (tgt != null) addItem(r, tgt, DatabaseBundle.message("separator.referenced.by"));
        }
      }
    }
  }

  private static void addItems(Map<DasObject, GotoRelatedItem> r, MultiRef<? extends DasTypedObject> columns, @NlsContexts.Separator String title) {
    for (DasTypedObject column : columns.resolveObjects()) {
      addItem(r, column, title);
    }
  }

  private static void addItem(Map<DasObject, GotoRelatedItem> r, DasObject o) {
    addItem(r, o, "");
  }

  private static void addItem(Map<DasObject, GotoRelatedItem> r, final DasObject o, @NlsContexts.Separator String title) {
    // First insertion wins, so an earlier title is never replaced; objects that are neither a data
    // source, a DbElement nor a PsiElement are dropped.
    if (r.containsKey(o)) return;
    if (o instanceof DbDataSource) {
      addDataSourceItem(r, (DbDataSource)o, title, null);
    }
    else if (o instanceof DbElement) {
      r.put(o, new GotoRelatedItem((DbElement)o, title) {
        @Override
        public void navigate() {
          // Navigates to the declaration target rather than to the element itself; requireNonNull
          // throws if the element or that target is null.
          NavigationItem navElement = DatabaseTargetElementEvaluator.getGotoDeclarationTarget((DbElement)Objects.requireNonNull(getElement()));
          Objects.requireNonNull(navElement).navigate(true);
        }

        @Nls
        @Nullable
        @Override
        public String getCustomContainerName() {
          // Shows the parent object's name as the container, or nothing for an element without a
          // parent.
          DbElement parent = ((DbElement)Objects.requireNonNull(getElement())).getParent();
          return parent == null ? null : parent.getName();
        }
      });
    }
    else if (o instanceof PsiElement) {
      r.put(o, new GotoRelatedItem((PsiElement)o, title));
    }
  }

  private static void addDataSourceItem(Map<DasObject, GotoRelatedItem> r,
                                        final DbDataSource o,
                                        @NlsContexts.Separator String title, @Nullable @Nls final String containerName) {
    // Unlike addItem this puts unconditionally, replacing an existing item for the same data
    // source; navigation opens the database view instead of an editor.
    r.put(o, new GotoRelatedItem(o, title) {
      @Override
      public void navigate() {
        DbNavigationUtils.navigateToDatabaseView((DbElement)Objects.requireNonNull(getElement()), true);
      }

      @Nullable
      @Override
      public @Nls String getCustomContainerName() {
        return containerName;
      }
    });
  }
}
