/*
 * Supplies the Search Everywhere contributor for database objects. Factory builds it, wrapped for
 * background rendering when needed, and createModel builds a MyGotoModel whose single
 * MyContributor narrows the base database-object results by DBMS and by object category. The
 * filter choices live in a project-level FilterStateService: getActions binds two toolbar filter
 * actions to its SetState objects, and createModel copies those states so each model keeps the
 * selection it was built with. Both the filters and the command prefixes depend on whether the
 * database tab is the one shown, and findCategory splits a typed command prefix into a category
 * and the remaining query.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbObjectsGoToContributor
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.scopes.DbDataSourceScope
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbObjectCategory
import com.intellij.database.view.DbNavigationUtils
import com.intellij.ide.IdeBundle
import com.intellij.ide.SearchTopHitProvider
import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.PersistentSearchEverywhereContributorFilter
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereCommandInfo
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFiltersAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereManager
import com.intellij.ide.util.TypeVisibilityStateHolder
import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider
import com.intellij.ide.util.gotoByName.DisposableGotoModelWithPersistentFilter
import com.intellij.ide.util.gotoByName.FilteringGotoByModel
import com.intellij.ide.util.gotoByName.GotoClassModel2
import com.intellij.ide.util.scopeChooser.ScopeDescriptor
import com.intellij.navigation.ChooseByNameContributor
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.ui.BadgeIconSupplier
import com.intellij.ui.IdeUICustomization
import com.intellij.util.PlatformUtils
import com.intellij.util.containers.JBIterable
import java.util.Collections

class DbObjectsSEContributor(event: AnActionEvent) : AbstractGotoSEContributor(event) {
  /**
   * Filter state is held in a project service, so selections made here outlive any single
   * contributor instance.
   */
  private val myFilterStateService = event.getRequiredData(CommonDataKeys.PROJECT).service<FilterStateService>()
  /**
   * The plain "db" command is offered only outside the database tab (see getSupportedCommands).
   */
  private val DB_COMMAND = SearchEverywhereCommandInfo("db", DatabaseBundle.message("go.to.database.object"), this)

  override fun getGroupName(): String = DatabaseBundle.message("go.to.table.title")

  override fun getSortWeight(): Int = 200

  /**
   * True in DataGrip, or when the advanced setting is on and the project has at least one data
   * source.
   */
  override fun isShownInSeparateTab(): Boolean = hasDatabaseTab(myProject)

  override fun getActions(onChanged: Runnable): MutableList<AnAction> {
    // One entry per distinct DBMS across the project's data sources, sorted by display name for
    // the filter list.
    val dbmses = JBIterable.from(DbPsiFacade.getInstance(myProject).dataSources)
      .map { it.dbms }
      .unique()
      .sortedBy { it.displayName }

    val dbmsFilter = PersistentSearchEverywhereContributorFilter(
      dbmses, myFilterStateService.myDbmsState,
      { it.displayName }, { it.icon }
    )

    val catFilter = PersistentSearchEverywhereContributorFilter(
      DbObjectCategory.entries, myFilterStateService.myCategoryState,
      { it.displayName }, { it.icon }
    )

    // The base actions are requested with the DBMS filter, then any stock filter action is dropped
    // so that only the two custom filter actions added below remain.
    val actions = doGetActions(dbmsFilter, null, onChanged).toMutableList()
    actions.removeIf { it is SearchEverywhereFiltersAction<*> }

    val dbmsFilterAction = CustomFiltersAction(dbmsFilter, onChanged, DbDataSourceScope.BADGED_DBMS, DatabaseBundle.message("action.dbms.filter.description"))
    val kindFilterAction = CustomFiltersAction(catFilter, onChanged, null, DatabaseBundle.message("action.object.kind.filter.description"))
    // Each action lists the other, so selecting one calls setSelected(false) on its partner and
    // the two are never left selected together.
    dbmsFilterAction.myOther.add(kindFilterAction)
    kindFilterAction.myOther.add(dbmsFilterAction)
    actions.add(dbmsFilterAction)
    actions.add(kindFilterAction)
    return actions
  }

  override fun getSupportedCommands(): List<SearchEverywhereCommandInfo> {
    // Inside the database tab the commands are bare category ids ("<id>"); elsewhere they are
    // prefixed ("db.<id>") and the plain "db" command is added.
    val dbOnlyCommands = isDbTabVisible(myProject)
    return buildList {
      if (!dbOnlyCommands) add(DB_COMMAND)
      for (cat in DbObjectCategory.entries) {
        // OTHER gets no command of its own.
        if (cat == DbObjectCategory.OTHER) continue
        add(SearchEverywhereCommandInfo(if (dbOnlyCommands) cat.id else "db." + cat.id, IdeBundle.message("go.to.class.title.prefix", cat.displayName), this@DbObjectsSEContributor))
      }
    }
  }

  public override fun createModel(project: Project): FilteringGotoByModel<*> {
    val isDbTab = isDbTabVisible(project)
    // Copies are taken so that later filter changes do not alter a model already built; outside
    // the database tab both predicates accept every object.
    val dbmses = myFilterStateService.myDbmsState.copy()
    val categories = myFilterStateService.myCategoryState.copy()
    return MyGotoModel(
      project,
      dbmsFilter = { if (isDbTab) dbmses.isVisible(DbImplUtilCore.getDbms(it)) else true },
      catFilter = { if (isDbTab) categories.isVisible(DbObjectCategory.detect(it.kind)) else true }
    )
  }

  /**
   * The project scope is the everywhere scope, so both scope choices search the same data sources.
   */
  override fun findProjectScope(scopeDescriptors: List<ScopeDescriptor>, everywhereScope: SearchScope): SearchScope {
    return everywhereScope
  }

  override fun findEverywhereScope(scopeDescriptors: List<ScopeDescriptor>): SearchScope {
    // Prefers the scope with id "all", then the first descriptor, then the project scope when the
    // list is empty.
    return findScopeOrReturnSomething(scopeDescriptors, "all")
  }

  private fun findScopeOrReturnSomething(scopeDescriptors: List<ScopeDescriptor>, scopeId: String): SearchScope {
    return (findScopeById(scopeDescriptors, scopeId) ?: scopeDescriptors.firstOrNull())?.scope
           ?: GlobalSearchScope.projectScope(myProject)
  }

  override fun createScopes(): List<ScopeDescriptor> {
    // Keeps only descriptors whose scope is a DbDataSourceScope, dropping those where
    // scopeEquals(null) holds.
    val res = super.createScopes().filter { !it.scopeEquals(null) && it.scope is DbDataSourceScope }
    return res
  }

  override fun processSelectedItem(selected: Any, modifiers: Int, searchText: String): Boolean {
    // A DbElement is turned into a tree navigatable before navigation; any other selection is
    // passed on unchanged.
    val item = if (selected is DbElement) DbNavigationUtils.createFromTreeNavigatable(selected) else selected
    return super.processSelectedItem(item, modifiers, searchText)
  }

  private class CustomFiltersAction<T>(
    filter: PersistentSearchEverywhereContributorFilter<T>,
    onChanged: Runnable,
    private val myIcon: BadgeIconSupplier?,
    private val myDescription: String
  ) : SearchEverywhereFiltersAction<T>(filter, onChanged) {

    /**
     * Partner actions that are deselected whenever this one is selected; getActions fills it.
     */
    val myOther: MutableList<ToggleAction> = ArrayList()

    override fun update(e: AnActionEvent) {
      super.update(e)
      if (myIcon != null) {
        // Only the DBMS action has a badge icon; its live indicator follows isActive.
        e.presentation.icon = myIcon.getLiveIndicatorIcon(isActive)
      }
      e.presentation.description = myDescription
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      super.setSelected(e, state)
      // Only selection propagates: the partner receives false and therefore does not call back
      // into this action.
      if (state) {
        for (it in myOther) {
          it.setSelected(e, false)
        }
      }
    }
  }

  class Factory : SearchEverywhereContributorFactory<Any> {
    override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<Any> =
      @Suppress("UNCHECKED_CAST")
      (PSIPresentationBgRendererWrapper.wrapIfNecessary(DbObjectsSEContributor(initEvent)) as SearchEverywhereContributor<Any>)
  }

  @Service(Service.Level.PROJECT)
  private class FilterStateService {
    val myDbmsState: SetState<Dbms> = SetState()
    /**
     * Categories start with columns, servers, roles, constraints, indices and other hidden, while
     * the DBMS state starts with nothing hidden.
     */
    val myCategoryState: SetState<DbObjectCategory> = SetState<DbObjectCategory>().also {
      it.setVisible(DbObjectCategory.COLUMNS, false)
      it.setVisible(DbObjectCategory.SERVERS, false)
      it.setVisible(DbObjectCategory.ROLES, false)
      it.setVisible(DbObjectCategory.CONSTRAINTS, false)
      it.setVisible(DbObjectCategory.INDICES, false)
      it.setVisible(DbObjectCategory.OTHER, false)
    }

    class SetState<T> : TypeVisibilityStateHolder<T> {
      /**
       * Hidden items are stored rather than visible ones, so any value never set, such as the DBMS
       * of a newly added data source, counts as visible. The set is synchronized because this
       * state is shared through the project service.
       */
      private val myHiddenItems: MutableSet<T> = Collections.synchronizedSet(HashSet())

      /**
       * Showing removes the value and hiding adds it; repeating either call changes nothing.
       */
      override fun setVisible(type: T, value: Boolean) {
        if (value) {
          myHiddenItems.remove(type)
        }
        else {
          myHiddenItems.add(type)
        }
      }

      override fun isVisible(type: T): Boolean {
        return !myHiddenItems.contains(type)
      }

      fun copy(): SetState<T> {
        // Returns an independent snapshot; later changes to either set do not reach the other.
        return SetState<T>().also { it.myHiddenItems.addAll(myHiddenItems) }
      }
    }
  }

  internal class MyContributor(
    private val myDbmsFilter: (DasObject) -> Boolean,
    var myCatFilter: (DasObject) -> Boolean
  ) : DbObjectsGoToContributor() {

    /**
     * The base filtering runs first, then the category predicate, then the DBMS predicate, each as
     * a further filter step.
     */
    override fun filterObjects(objects: Iterable<DasObject>): JBIterable<DasObject> {
      return super.filterObjects(objects)
        .filter(DbObjectsSEContributorMyContributorFilterObjectsClosure(myCatFilter)::invoke)
        .filter(DbObjectsSEContributorDbmsFilterPredicate(myDbmsFilter)::invoke)
    }

    override fun getNavigationItem(dataSource: DbDataSource?, o: DasObject?): NavigationItem? {
      return super.getNavigationItem(dataSource, o)
    }
  }

  internal class MyGotoModel(
    project: Project,
    dbmsFilter: (DasObject) -> Boolean,
    catFilter: (DasObject) -> Boolean,
  ) : DisposableGotoModelWithPersistentFilter<Unit>(project, emptyList()) {

    /**
     * Lazy, so the separators are computed from the contributors only on first request.
     */
    private val mySeparators by lazy { GotoClassModel2.getSeparatorsFromContributors(contributors) }

    /**
     * The only contributor of this model; the prompt text and full names are also derived from it.
     */
    internal val myContributor = MyContributor(dbmsFilter, catFilter)

    /**
     * No per-item filter value is produced; filtering happens inside MyContributor.
     */
    override fun filterValueFor(item: NavigationItem): Unit? = null

    override fun getContributorList(): List<ChooseByNameContributor?> {
      return listOf(myContributor)
    }

    override fun getItemProvider(context: PsiElement?): ChooseByNameItemProvider {
      return DbObjectsSEContributorMyGotoModelGetItemProviderClosure(context, this)
    }

    override fun getPromptText(): String {
      return IdeBundle.message("prompt.gotoclass.enter.class.name", StringUtil.toLowerCase(myContributor.elementKind))
    }

    override fun getNotInMessage(): String {
      return IdeUICustomization.getInstance().projectMessage("label.no.matches.found.in.project")
    }

    override fun getNotFoundMessage(): String {
      return IdeUICustomization.getInstance().projectMessage("label.no.matches.found.in.project")
    }

    override fun getCheckBoxName(): String? {
      return null
    }

    /**
     * The model has no checkbox: its name is null, the initial state is false, and saving is
     * ignored.
     */
    override fun loadInitialCheckBoxState() = false
    override fun saveInitialCheckBoxState(state: Boolean) {}

    override fun getSeparators(): Array<String> = mySeparators

    override fun getFullName(element: Any): String? {
      // Every element must be a NavigationItem; any other type fails with a ClassCastException.
      return myContributor.getQualifiedName(element as NavigationItem)
    }

    override fun willOpenEditor() = true
  }

  companion object {
    private val LOG = Logger.getInstance(DbObjectsSEContributor::class.java)

    @JvmStatic
    val tabId: String get() = DbObjectsSEContributor::class.java.simpleName

    @JvmStatic
    fun hasDatabaseTab(project: Project): Boolean =
      PlatformUtils.isDataGrip() || AdvancedSettings.getBoolean("database.show.search.tab") && !DbPsiFacade.getInstance(project).dataSources.isEmpty()

    fun findScopeById(scopeDescriptors: List<ScopeDescriptor>, scopeId: String) = scopeDescriptors.find { hasScopeId(it, scopeId) }
    fun hasScopeId(scope: ScopeDescriptor, scopeId: String) = getScopeId(scope) == scopeId
    fun getScopeId(scope: ScopeDescriptor) = (scope.scope as? DbDataSourceScope)?.scopeId

    private fun isDbTabVisible(project: Project): Boolean {
      // If the manager cannot be obtained, the database tab is treated as visible.
      val manager = try {
        SearchEverywhereManager.getInstance(project)
      }
      catch (e: IllegalStateException) {
        LOG.info("Couldn't initialize SearchEverywhereManager from a backend contributor: ${e.message}")
        return true
      }
      // True when the popup is not shown or when this contributor's tab is the selected one.
      return !manager.isShown || tabId == manager.selectedTabID
    }

    // Parses "<accelerator>db[.<category>] rest" or "<accelerator><category> rest" into the category and the remaining text
    internal fun findCategory(pattern: String): Pair<DbObjectCategory?, String>? {
      // With accelerator A, "Adb  foo" gives (null, "foo"), "Adb.<id> foo" gives (category,
      // "foo"), and "Adbx" gives null. A result of null also means the pattern does not start with
      // A or no category id matches.
      val accelerator = SearchTopHitProvider.getTopHitAccelerator()
      if (!pattern.startsWith(accelerator)) return null

      var start = accelerator.length
      if (StringUtil.startsWith(pattern, start, "db")) {
        start += 2
        if (isCommandEnd(pattern, start)) {
          start = skipWhitespaces(pattern, start)
          // A null category means objects of every kind, and the rest of the pattern after the
          // spaces is the query.
          return null to pattern.substring(start)
        }
        else if (pattern[start] == '.') {
          start++
        }
        else return null
      }

      // Categories are tried in entry order, and the first id found at start wins; unlike the
      // commands, this check includes OTHER.
      for (cat in DbObjectCategory.entries) {
        if (StringUtil.startsWith(pattern, start, cat.id)) {
          start = skipWhitespaces(pattern, start + cat.id.length)
          return cat to pattern.substring(start)
        }
      }
      return null
    }

    private fun isCommandEnd(pattern: String, start: Int): Boolean =
      pattern.length <= start || Character.isWhitespace(pattern[start])

    private fun skipWhitespaces(pattern: String, start: Int): Int {
      var idx = start
      // Returns the index of the first non-whitespace character, or the pattern length if only
      // whitespace remains.
      while (idx < pattern.length && Character.isWhitespace(pattern[idx])) idx++
      return idx
    }
  }
}
