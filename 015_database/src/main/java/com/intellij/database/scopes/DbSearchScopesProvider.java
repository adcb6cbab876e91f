/*
 * Builds the database search scopes offered in scope choosers, in a fixed order. First come a
 * context scope, a connected-data-sources scope and a DbSrcScope. After them comes one scope per
 * node of a tree of all project data sources, arranged by their slash-separated group paths.
 * `buildTrie` creates that tree with slots indexed by a sorted alphabet of names. `buildTraverser`
 * then compacts and sorts each node's children, and `getSearchScopes` walks the result. A counter
 * raises the weight by one per scope, so weights follow the order in which the scopes are added.
 */
package com.intellij.database.scopes;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.ColorBunch;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.OffsetIcon;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.ui.EmptyIcon;

import icons.DatabaseIcons;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbSearchScopesProvider implements SearchScopeProvider {
  @Override
  public @NotNull String getDisplayName() {
    return DatabaseBundle.message("separator.data.sources");
  }

  @Override
  public @NotNull List<SearchScope> getSearchScopes(@NotNull Project project, @NotNull DataContext dataContext) {
    List<SearchScope> result = new ArrayList<>();

    JBTreeTraverser<Trie> traverser = buildTraverser(project);
    Trie rootNode = traverser.getRoot();
    int weight = 0;

    PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
    // The data sources the current PSI file resolves against count as context too; there are none
    // when the data context has no PSI file.
    JBIterable<DbDataSource> forResolve = psiFile == null ? null : JBIterable.from(SqlPsiFacade.getInstance(project).getDataSources(psiFile));
    // Context ids come from the selected database elements with their parent groups, together with
    // the resolve data sources, reduced to unique ids.
    Set<String> ids = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext).append(forResolve).map(
      o -> o.getDataSource().getUniqueId()).toSet();
    result.add(dataSourceScope(project, DbDataSourceScope.CONTEXT, DatabaseBundle.message("context.data.sources"), DatabaseIcons.Dbms, weight++, null, ids::contains,
                               Collections.emptySet()));

    // `filterMap` drops connections whose mapping yields null, so the set holds only real ids.
    Set<String> ids1 = JBIterable.from(DatabaseConnectionManager.getInstance().getActiveConnections())
      .filterMap(connection -> connection.getConnectionPoint().getDataSource().getUniqueId())
      .toSet();
    result.add(dataSourceScope(project, DbDataSourceScope.CONNECTED, DatabaseBundle.message("connected.data.sources"),
                                                  DbDataSourceScope.BADGED_DBMS.getLiveIndicatorIcon(),
                               weight++, null, ids1::contains, Collections.emptySet()));
    result.add(new DbSrcScope(project, weight++));

    for (Trie t : traverser) {
      // The icon is indented 20 pixels per tree level, so a level-2 node is shifted by 40; a data
      // source without its own icon gets an empty 16-pixel icon.
      Icon icon = t == rootNode ? DatabaseIcons.Dbms :
                  t.dataSource == null ? new OffsetIcon(20 * t.level, DatabaseIcons.ObjectGroup) :
                  new OffsetIcon(20 * t.level, ObjectUtils.notNull(t.dataSource.getIcon(0), EmptyIcon.ICON_16));

      if (t.dataSource == null) {
        // The traversal from `t` includes `t` itself; its null data source is dropped by the class
        // filters below.
        JBIterable<RawDataSource> children = traverser.withRoot(t).traverse().map(n -> n.dataSource);
        // A group scope matches every local data source in its subtree and includes the roots of
        // every SQL data source in it.
        Set<String> ids2 = children.filter(LocalDataSource.class).map(AbstractDataSource::getUniqueId).toSet();
        Set<VirtualFile> files = children.filter(SqlDataSource.class).flatMap(SqlDataSource::getRoots).toSet();
        result.add(dataSourceScope(project, t == rootNode ? DbDataSourceScope.ALL : t.getId(), t == rootNode ? DatabaseBundle.message("all.data.sources") : t.name, icon,
                                   weight++, null, ids2::contains, files));
      }
      else if (t.dataSource instanceof LocalDataSource) {
        String id = t.dataSource.getUniqueId();
        Color color = getBackgroundColor(project, t.dataSource);
        // A local data source scope matches exactly that one unique id.
        result.add(dataSourceScope(project, t.getId(), t.name, icon, weight++, color, o -> Objects.equals(id, o),
                                   Collections.emptySet()));
      }
      else if (t.dataSource instanceof SqlDataSource) {
        // Follows the parent chain of SQL data sources, unwrapping each parent, until a non-SQL
        // source ends the walk by mapping to null.
        JBIterable<RawDataSource> parents = JBIterable.generate(t.dataSource, n -> DbImplUtilCore.unwrapDS(
                                          n instanceof SqlDataSource ? ((SqlDataSource)n).getParentDataSource() : null));
        // The first local data source up the chain supplies the id to match; without one the
        // condition always fails, and only the collected roots define the scope.
        LocalDataSource parent = parents.filter(LocalDataSource.class).first();
        String parentId = parent == null ? null : parent.getUniqueId();
        Set<VirtualFile> files = parents.filter(SqlDataSource.class).flatMap(SqlDataSource::getRoots).toSet();
        Color color = getBackgroundColor(project, t.dataSource);
        result.add(dataSourceScope(project, t.getId(), t.name, icon, weight++, color, parentId == null ? Conditions.alwaysFalse(): o -> Objects.equals(parentId, o), files));
      }
    }
    return result;
  }

  private static Color getBackgroundColor(@NotNull Project project, @NotNull RawDataSource ds) {
    // Returns null when no color bunch applies to the data source, which leaves the scope without
    // a color.
    ColorBunch bunch = DatabaseColorManager.getEffectiveColorBunch(project, ds);
    return bunch != null ? bunch.getFolderPaintColor() : null;
  }

  private static @NotNull JBTreeTraverser<Trie> buildTraverser(@NotNull Project project) {
    Trie trieRoot = buildTrie(project);

    // Leaf nodes keep `nodes` null, which the child function turns into an empty list.
    JBTreeTraverser<Trie> traverser = JBTreeTraverser.<Trie>from(n -> n.nodes == null ? Collections.emptyList() : Arrays.asList(n.nodes)).withRoot(trieRoot);
    // Nodes without a data source (groups) sort before data-source nodes; within each kind, order
    // follows the names comparator.
    Comparator<Trie> nodesComparator = (o1, o2) -> (o1.dataSource == null) != (o2.dataSource == null)
                                                   ? o1.dataSource == null ? -1 : 1
                                                   : DbPresentation.NAMES_COMPARATOR.compare(o1.name, o2.name);

    // A node that is both a data source and a group is split into a separate data source node and a group node;
    // groups go first, then everything is sorted by name
    ArrayList<Trie> temp = new ArrayList<>();
    for (Trie t : traverser) {
      if (t.nodes == null) continue;
      temp.clear();
      for (Trie each : t.nodes) {
        // Child arrays are sized to the whole alphabet, so most slots are empty; skipping them
        // compacts the array.
        if (each == null) continue;
        // Example: data source "a" with no group, and data source "b" in group "a", both land on
        // node "a". The copy becomes a leaf holding data source "a", and the original turns into
        // the group node "a".
        if (each.dataSource != null && each.nodes != null) {
          Trie copy = new Trie(each.name, each.level);
          copy.dataSource = each.dataSource;
          temp.add(copy);
          each.dataSource = null;
        }
        temp.add(each);
      }
      temp.sort(nodesComparator);
      t.nodes = temp.toArray(new Trie[0]);
    }

    return traverser;
  }

  private static @NotNull Trie buildTrie(@NotNull Project project) {
    JBIterable<RawDataSource> dataSources = JBIterable.from(DbPsiFacade.getInstance(project).getDataSources())
      .map(s -> DbImplUtilCore.unwrapDS(s))
      .filter(RawDataSource.class)
      .collect();

    // The alphabet holds every group segment and data-source name, deduplicated and ordered by the
    // names comparator; a name's index in it is its child slot in every node.
    TreeSet<String> set = new TreeSet<>(DbPresentation.NAMES_COMPARATOR);
    for (RawDataSource o : dataSources) {
      String groupName = o.getGroupName();
      // A group path "team/dev" contributes the segments "team" and "dev".
      if (StringUtil.isNotEmpty(groupName)) ContainerUtil.addAll(set, groupName.split("/"));
      set.add(o.getName());
    }
    String[] alphabet = set.toArray(new String[set.size()]);

    Trie trie = new Trie("", 0);
    trie.nodes = new Trie[alphabet.length];
    for (RawDataSource o : dataSources) {
      String groupName = o.getGroupName();
      // Group "team/dev" with name "db1" gives the path team, dev, db1.
      String[] parts = JBIterable.of(StringUtil.isNotEmpty(groupName)
                                     ? groupName.split("/")
                                     : new String[0]).append(o.getName()).toArray(ArrayUtilRt.EMPTY_STRING_ARRAY);
      Trie cur = trie;
      for (String part : parts) {
        // Every part was put into the alphabet in the first loop, so the binary search finds an
        // index for it.
        int index = Arrays.binarySearch(alphabet, part, DbPresentation.NAMES_COMPARATOR);
        Trie[] tries = cur.nodes == null ? (cur.nodes = new Trie[alphabet.length]) : cur.nodes;
        Trie next = tries[index];
        // Creates a missing child one level deeper than its parent.
        cur = next == null ? (cur.nodes[index] = new Trie(part, cur.level + 1)) : next;
      }
      // The last node on the path holds the data source; a later data source with the same path
      // replaces an earlier one.
      cur.dataSource = o;
    }
    return trie;
  }

  private static @NotNull SearchScope dataSourceScope(@NotNull Project project,
                                                      @NonNls @NotNull String scopeId,
                                                      @Nls @NotNull String displayName,
                                                      @Nullable Icon icon,
                                                      int weight,
                                                      @Nullable Color color,
                                                      @NotNull Condition<String> condition, @NotNull Set<VirtualFile> files) {
    return new DbDataSourceScope(project, scopeId, displayName, icon, weight, color, condition, files);
  }

  /**
   * A tree node: `name` is one path segment and `level` is its depth (the root is level 0).
   * `nodes` holds the children and stays null for a leaf, and `dataSource` is set only on nodes
   * that end a data-source path.
   */
  private static class Trie {
    final @NlsSafe String name;
    final int level;
    Trie[] nodes;
    RawDataSource dataSource;

    Trie(@NlsSafe String name, int level) {
      this.name = name;
      this.level = level;
    }

    @NonNls
    String getId() {
      // The scope id is the group name for group nodes and the data-source unique id otherwise.
      return dataSource == null ? name : dataSource.getUniqueId();
    }
  }
}
