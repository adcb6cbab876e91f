/*
 * Stores and resolves color ids for database explorer nodes in three persisted maps. One is a
 * shared project map, one is a workspace map that also holds the display switches, and one is an
 * application map used only for data sources with application storage scope. Lookups walk from an
 * element up its parents, then to its data source node and enclosing explorer folders. At each
 * level they check the application map (for application-scoped sources), then the workspace map,
 * then the shared map. All map access goes through one lock, and writes that change something bump
 * a counter that invalidates cached per-element colors.
 */
package com.intellij.database.view

import com.intellij.database.BasicModelRegistry
import com.intellij.database.DatabaseBundle
import com.intellij.database.console.DatabaseServiceViewContributor
import com.intellij.database.console.JdbcConsoleProvider
import com.intellij.database.console.queryFiles.getDbElementForVirtualFile
import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.dataSource.DataSourceStorageScope
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.explorer.ColorBunch
import com.intellij.database.explorer.ColorBunches
import com.intellij.database.explorer.forest.DvBushRef
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.vfs.DatabaseElementVirtualFileUtils
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ArrayUtilRt
import com.intellij.util.containers.JBIterable
import com.intellij.util.messages.Topic
import com.intellij.util.text.nullize
import com.intellij.util.xmlb.annotations.MapAnnotation
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Tag
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet
import java.awt.Color
import java.util.function.Predicate
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the three persistent services. Each subclass assigns myState in its init block, so
 * getState has a value before any saved state is loaded; loadState later replaces it with the
 * deserialized state.
 */
sealed class DatabaseColorManager<T : DatabaseColorManager.SharedColors> : PersistentStateComponent<T> {
  protected lateinit var myState: T

  companion object {
    /**
     * Color id meaning an explicit "no color". findDisplayNameOfColor shows it as such and
     * isCustomColor excludes it, while a null or blank id means inherit.
     */
    const val NO_COLOR_MARKER: String = "-"

    @JvmField
    val LOG: Logger = Logger.getInstance(DatabaseColorManager::class.java)

    /**
     * Message bus topic whose listeners implement ColorChangeListener.onChanged.
     */
    @JvmField
    val COLOR_CHANGE_TOPIC = Topic("Color changed", ColorChangeListener::class.java)

    /**
     * User data key under which getColor(DbElement) keeps a CachedColor on each element.
     */
    private val COLOR_KEY = Key.create<CachedColor>("COLOR_KEY")

    /**
     * Single lock guarding the color maps of all three services. Every reader and writer in the
     * companion takes it, so a lookup never sees an entry halfway through a move between scopes.
     */
    private val ourLock = Any()

    /**
     * Bumped after color writes; it is one half of modCount, which decides when CachedColor
     * entries are stale.
     */
    private val ourModificationTracker = SimpleModificationTracker()

    /**
     * Workspace-stored service; besides colors it holds the display switches read by the
     * useColors* methods.
     */
    @JvmStatic
    private fun getLocalColorManager(project: Project): DatabaseColorManager<LocalColors> {
      return project.getService(Local::class.java)
    }

    /**
     * Project service whose colors are stored in databaseColors.xml.
     */
    @JvmStatic
    private fun getSharedColorManager(project: Project): DatabaseColorManager<SharedColors> {
      return project.getService(Shared::class.java)
    }

    /**
     * Application service holding colors for application-scoped data sources.
     */
    @JvmStatic
    private fun getGlobalColorManager(): DatabaseColorManager<SharedColors> {
      return ApplicationManager.getApplication().getService(Global::class.java)
    }

    /**
     * Sum of this class's counter and the UI settings counter, so a change in either makes every
     * cached color stale. For example, counters 3 and 10 give 13, and bumping either one makes it
     * differ from a cached 13.
     */
    private val modCount get() = ourModificationTracker.modificationCount + UISettings.getInstance().state.modificationCount

    /**
     * Each of these switches takes effect only while the master useColors flag is also on.
     */
    @JvmStatic
    fun useColorsInDatabaseExplorer(project: Project): Boolean {
      val state = getLocalColorManager(project).state
      return state.useColors && state.inDatabaseView
    }

    @JvmStatic
    fun useColorsInEditor(project: Project): Boolean {
      val state = getLocalColorManager(project).state
      return state.useColors && state.useInEditor
    }

    @JvmStatic
    fun useColorsInEditorTabs(project: Project): Boolean {
      val state = getLocalColorManager(project).state
      return state.useColors && state.inEditorTabs
    }

    @JvmStatic
    fun useColorsInToolbars(project: Project): Boolean {
      val state = getLocalColorManager(project).state
      return state.useColors && state.useInToolbars
    }

    /**
     * Resolves the file to a database element through findDbElementFromVirtualFile and returns
     * that element's cached background color; a null file gives null.
     */
    @JvmStatic
    @Deprecated("Use getColorBunch instead")
    fun getColor(project: Project, file: VirtualFile?): Color? {
      file ?: return null
      return getColor(findDbElementFromVirtualFile(project, file))
    }

    /**
     * Resolves the effective id, inheriting from parents and folders, and then looks it up with
     * ColorBunches.getBunch.
     */
    @JvmStatic
    fun getEffectiveColorBunch(project: Project, node: BasicNode): ColorBunch? {
      return getEffectiveColorId(project, node)?.let(::getBunchById)
    }

    @JvmStatic
    fun getEffectiveColorBunch(project: Project, file: VirtualFile?): ColorBunch? {
      file ?: return null
      return getEffectiveColorId(findDbElementFromVirtualFile(project, file))?.let(::getBunchById)
    }

    /**
     * Only an AbstractDataSource has an explorer node. A DbDataSource is unwrapped to its delegate
     * first, and any other data source yields null.
     */
    @JvmStatic
    fun getEffectiveColorBunch(project: Project, ds: DasDataSource): ColorBunch? {
      val dsn = when {
        ds is AbstractDataSource -> ds.node
        ds is DbDataSource -> (ds.delegateDataSource as? AbstractDataSource)?.node
        else -> null
      }
      dsn ?: return null

      return getEffectiveColorId(project, dsn)?.let(::getBunchById)
    }

    /**
     * For a data source, the delegate is cast directly to DasDataSource. For other elements, only
     * a BasicNode delegate can carry a color; any other delegate gives null.
     */
    @JvmStatic
    fun getEffectiveColorBunch(dbElement: DbElement): ColorBunch? {
      val p = dbElement.project
      if (dbElement is DbDataSource) {
        val ds = dbElement.delegateDataSource as DasDataSource
        return DatabaseColorManager.getEffectiveColorBunch(p, ds)
      }
      val delegate = dbElement.delegate as? BasicNode ?: return null
      return DatabaseColorManager.getEffectiveColorBunch(p, delegate)
    }

    /**
     * Maps a file to the element whose color it should show. A database object file maps to its
     * element, or else its data source. A file with a valid console maps to the object at the
     * console's current namespace, falling back to the console's data source.
     */
    @JvmStatic
    private fun findDbElementFromVirtualFile(project: Project, file: VirtualFile): DbElement? {
      if (DbImplUtil.isDatabaseVirtualFile(file)) {
        return DbImplUtilCore.findElement(project, file) ?: DbImplUtilCore.findDataSource(project, file)
      }
      val isConsoleFile = DbVFSUtils.isConsoleFile(file)
      // With no valid console, the lookup runs in a read action: console files go through
      // DbVFSUtils and other files through getDbElementForVirtualFile.
      val console = JdbcConsoleProvider.getValidConsole(project, file) ?: return ReadAction.compute<DbElement?, RuntimeException> {
        if (isConsoleFile) DbVFSUtils.getDataSource(project, file) else getDbElementForVirtualFile(project, file)
      }

      val dataSource = DbImplUtilCore.getDbDataSource(project, console.getDataSource())
      val path = console.getCurrentNamespace()
      // A missing namespace or an unresolved path keeps the data source itself as the answer; a
      // missing data source gives null.
      return if (dataSource == null || path == null) dataSource else DbSqlUtilCore.findElement(dataSource, path) ?: dataSource
    }

    /**
     * Returns the background color of the element's effective bunch. The id and bunch are cached
     * on the element until modCount moves. Ids beginning with '@' are cached with no bunch and
     * yield null.
     */
    @JvmStatic
    @Deprecated(
      message = "Use getEffectiveColorBunch instead and then pick the proper shade from the returned bunch",
      replaceWith = ReplaceWith("getEffectiveColorBunch(project, element)?.fileColor"),
      level = DeprecationLevel.WARNING)
    fun getColor(element: DbElement?): Color? {
      if (element == null) return null

      var cachedColor = COLOR_KEY.get(element)
      val modificationCount = modCount
      // A cache entry from an older modCount is discarded, so colors follow later color writes and
      // UI settings changes.
      if (cachedColor != null && cachedColor.modCount != modificationCount) {
        cachedColor = null
      }
      if (cachedColor == null) {
        val id = getEffectiveColorId(element)
        val color = if (id == null || id.startsWith('@')) null else getBunchById(id)
        cachedColor = CachedColor(id, color, modificationCount)
        COLOR_KEY.set(element, cachedColor)
      }
      return cachedColor.bunch?.backgroundColor
    }

    /**
     * Sets or clears the element's color in the project maps. The element's own entry is first
     * removed from both maps. A non-null colorID is then stored in the shared or workspace map,
     * except when nothing was removed and the id the element already inherits equals it with the
     * same sharedness. With recursively, descendant entries are cleared as well. Only a real
     * change bumps the counter and refreshes the view.
     */
    @JvmStatic
    fun setColorId(element: DbElement, colorID: String?, recursively: Boolean, isShared: Boolean) {
      synchronized(ourLock) {
        val local = getLocalColorManager(element.project).state
        val shared = getSharedColorManager(element.project).state
        val elementId = getElementId(element)
        var changed = false
        // The removal runs before the OR, so it is never skipped; both maps always lose the
        // element's entry.
        changed = shared.colors.remove(elementId) != null || changed
        changed = local.colors.remove(elementId) != null || changed
        if (colorID != null) {
          val sharedRef = Ref.create<Boolean>(null)
          // sharedRef is set only when the inherited id is found in the workspace or shared map
          // during the recursive walk; if it stays null, it counts as not shared.
          val doNotChange = (!changed && colorID == getEffectiveColorId(element, sharedRef) && isShared == (sharedRef.get() == true))
          if (!doNotChange) {
            changed = true
            (if (isShared) shared else local).colors.put(elementId, colorID)
          }
        }
        if (recursively) {
          changed = clearChildren(elementId, shared.colors) || changed
          changed = clearChildren(elementId, local.colors) || changed
        }

        if (changed) {
          ourModificationTracker.incModificationCount()
          DatabaseServiceViewContributor.refreshView(element.project)
        }
      }
    }

    /**
     * First moves every workspace and shared entry of the element's data source into the
     * application map, then replaces the element's entry there. The new id is stored only when it
     * differs from what the element inherits from its parents in the application map. The counter
     * is bumped even when nothing changed, and the view is not refreshed.
     */
    @JvmStatic
    fun setColorIdForGlobalDataSource(element: DbElement, colorId: String?, recursively: Boolean) {
      synchronized(ourLock) {
        changeScopeToGlobal(element)
        val state = getGlobalColorManager().state
        val elementId = getElementId(element)

        state.colors.remove(elementId)
        if (colorId != null && colorId != getColorIdForGlobalDataSource(element)) {
          state.colors.put(elementId, colorId)
        }
        if (recursively) {
          clearChildren(elementId, state.colors)
        }
        ourModificationTracker.incModificationCount()
      }
    }

    /**
     * Removes descendant entries and returns whether any were removed. The id is cut after its
     * last ':' so kinds do not matter. For 't/s/D:TABLE' the prefix is 't/s/D:', which matches
     * 'c/t/s/D:COLUMN' because it is preceded by '/'. An id without ':' is used whole.
     */
    private fun clearChildren(elementId: String, colors: MutableMap<String, String>): Boolean {
      val colonIndex = elementId.lastIndexOf(':')
      val trimmedId = if (colonIndex == -1) elementId else elementId.substring(0, colonIndex + 1)
      return colors.keys.removeIf { isChild(it, trimmedId) }
    }

    /**
     * Only the first occurrence of parent is checked, and it may not start the key. The parent's
     * own key, where the match is at index 0, is therefore never treated as its child.
     */
    private fun isChild(element: String, parent: String): Boolean {
      val idx = element.indexOf(parent)
      return idx > 0 && element[idx - 1] == '/'
    }

    /**
     * Walks the element and its parents and returns the first id found in the application map;
     * null when that map is empty or holds none of them.
     */
    private fun getColorIdForGlobalDataSource(element: DbElement): String? {
      return getGlobalColorManager().state.let { state ->
        if (state.colors.isEmpty()) null
        else JBIterable.generate(element) { obj -> obj.parent }
          .filterMap { e -> state.colors[getElementId(e)] }
          .first()
      }
    }

    /**
     * Looks up only the data source's own entry, without inheriting from folders. The order is the
     * application map for application-scoped sources, then workspace, then shared. It returns the
     * file color shade.
     */
    @Deprecated(
      message = "Use getEffectiveColorBunch instead and then pick the proper shade from the returned bunch",
      replaceWith = ReplaceWith("getEffectiveColorBunch(project, dataSource.node)?.fileColor"),
      level = DeprecationLevel.WARNING)
    @JvmStatic
    fun getColor(project: Project, dataSource: DasDataSource?): Color? {
      synchronized(ourLock) {
        if (dataSource == null) return null

        val dsId = dataSource.getUniqueId()
        val colorId = (if (isGlobal(dataSource)) getGlobalColorManager().state.colors[dsId] else null)
                      ?: getLocalColorManager(project).state.colors[dsId]
                      ?: getSharedColorManager(project).state.colors[dsId]

        if (colorId == null) return null
        return getBunchById(colorId)?.fileColor
      }
    }

    @JvmStatic
    private fun getBunchById(id: String) = ColorBunches.getBunch(id)

    /**
     * Dispatches on node type. The cast sends DvNiceFolder to the folder overload, and node types
     * other than folders, data source nodes and elements have no color.
     */
    @JvmStatic
    fun getEffectiveColorId(project: Project, node: BasicNode): String? = when (node) {
      is DvNiceFolder -> getEffectiveColorId(project, node as DvFolder)
      is DataSourceNode -> getEffectiveColorId(project, node)
      is BasicElement -> getEffectiveColorId(project, node)
      else -> null
    }

    /**
     * Walks up from a nice folder through nice-folder parents and returns the first id declared in
     * the workspace map. The walk stops at the first parent that is not a DvNiceFolder, and a
     * folder of another type gives null.
     */
    @JvmStatic
    private fun getEffectiveColorId(project: Project, folder: DvFolder): String? =
      (folder as? DvNiceFolder)?.let { theNiceFolder ->
        var f: DvNiceFolder? = theNiceFolder
        var parent: DvFolder? = null
        while (f != null) {
          getDeclaredColorId(project, f)?.let { return it }
          parent = f.parent
          f = parent as? DvNiceFolder
        }
        null
      }

    /**
     * Folder colors live only in the workspace map, keyed by the folder's unique id.
     */
    @JvmStatic
    private fun getDeclaredColorId(project: Project, folder: DvNiceFolder): String? = synchronized(ourLock) {
      val folderUniqueId = folder.uniqueId
      val colors = getLocalColorManager(project).state
      return colors.colors[folderUniqueId]
    }

    /**
     * A data source's own entry wins; otherwise it inherits from its enclosing folder chain.
     */
    @JvmStatic
    private fun getEffectiveColorId(project: Project, dsn: DataSourceNode): String? {
      return getDeclaredColorId(project, dsn) ?: getEffectiveParentColorId(project, dsn)
    }

    /**
     * Only data sources with a group name are looked up in the explorer forest; the parent folder
     * of their bush ref supplies the inherited id.
     */
    private fun getEffectiveParentColorId(project: Project, dsn: DataSourceNode): String? {
      if (dsn.groupName != null) {
        val forestService = project.service<DvForestService>()
        val forest = forestService.getForest()
        val bushRef = forest.getBushRef(dsn)
        val folder = bushRef?.parent
        if (folder != null) {
          return getEffectiveColorId(project, folder)
        }
      }
      return null
    }

    /**
     * Returns the id a data source would inherit from its folders, ignoring its own entry. Null
     * input, non-data-source elements and sources without a node give null.
     */
    @JvmStatic
    fun getEffectiveParentColor(element: DbElement?): String? {
      if (element == null) return null
      if (element !is DbDataSource) return null
      val dsn = (element.delegateDataSource as? AbstractDataSource)?.node ?: return null
      val project = element.project
      return getEffectiveParentColorId(project, dsn)
    }

    /**
     * Declared lookups read only the node's own entry and never its parents or folders.
     */
    @JvmStatic
    fun getDeclaredColorId(project: Project, node: BasicNode): String? = when(node) {
      is DvNiceFolder -> getDeclaredColorId(project, node)
      is DataSourceNode -> getDeclaredColorId(project, node.dataSource as DasDataSource)
      is BasicElement -> getDeclaredColorId(project, node)
      else -> null
    }

    @JvmStatic
    private fun getDeclaredColorId(project: Project, dsn: DataSourceNode): String? {
      return getDeclaredColorId(project, dsn.dataSource as DasDataSource)
    }

    /**
     * The application map is consulted only for application-scoped sources, then the workspace
     * map, then the shared map; the first non-null wins.
     */
    @JvmStatic
    fun getDeclaredColorId(project: Project, dataSource: DasDataSource): String? {
      val dsId = dataSource.getUniqueId()
      val colorId = synchronized(ourLock) {
        (if (isGlobal(dataSource)) getGlobalColorManager().state.colors[dsId] else null)
        ?: getLocalColorManager(project).state.colors[dsId]
        ?: getSharedColorManager(project).state.colors[dsId]
      }
      return colorId
    }

    /**
     * nullize(true) turns blank ids into null, so an empty string clears the entry instead of
     * being stored. Node types other than the three listed are ignored.
     */
    @JvmStatic
    fun setDeclaredColorId(project: Project, node: BasicNode, colorId: String?) {
      val theColorId = colorId.nullize(true)
      when(node) {
        is DvNiceFolder -> setDeclaredColorId(project, node, theColorId)
        is DataSourceNode -> setDeclaredColorId(project, node.dataSource, theColorId)
        is BasicElement -> setDeclaredColorId(project, node, theColorId)
      }
    }

    /**
     * The counter is bumped and the view refreshed even when the entry was already absent.
     */
    @JvmStatic
    private fun setDeclaredColorId(project: Project, folder: DvNiceFolder, colorId: String?) {
      synchronized(ourLock) {
        val folderUniqueId = folder.uniqueId
        val colors = getLocalColorManager(project).state
        when {
          colorId != null -> colors.colors[folderUniqueId] = colorId
          else -> colors.colors.remove(folderUniqueId)
        }
        ourModificationTracker.incModificationCount()
        DatabaseServiceViewContributor.refreshView(project)
      }
    }

    /**
     * Uses the same map order as for data sources, keyed by the element id built with the data
     * source's unique id; an element without a data source gives null.
     */
    @JvmStatic
    private fun getDeclaredColorId(project: Project, element: BasicElement): String? {
      val dataSource = findDataSource(element) ?: return null
      val dsId = dataSource.getUniqueId()
      val elementId = getElementId(element, dsId)
      val colorId = synchronized(ourLock) {
        val isGlobal = dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION
        (if (isGlobal) getGlobalColorManager().state.colors[elementId] else null)
        ?: getLocalColorManager(project).state.colors[elementId]
        ?: getSharedColorManager(project).state.colors[elementId]
      }
      return colorId
    }

    /**
     * Replaces the data source's own entry. The target map is chosen before anything is removed.
     * Application-scoped sources use the application map; an entry that lives only in the shared
     * map stays shared; otherwise the workspace map is used. All old entries go first, so the id
     * ends up in exactly one map; a null or blank id just clears.
     */
    @JvmStatic
    fun setDeclaredColorId(project: Project, dataSource: RawDataSource, colorId: String?) {
      val theColorId = colorId.nullize(true)
      val dsId = dataSource.uniqueId
      val isGlobal = dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION
      var changed = false
      synchronized(ourLock) {
        val local = getLocalColorManager(project).state
        val shared = getSharedColorManager(project).state
        // Must be computed before the removals below, which erase the record of where the entry
        // lived.
        val useShared = !isGlobal && local.colors[dsId] == null && shared.colors[dsId] != null

        if (isGlobal) {
          changed = getGlobalColorManager().state.colors.remove(dsId) != null
        }
        changed = changed or (local.colors.remove(dsId) != null)
        changed = changed or (shared.colors.remove(dsId) != null)
        if (theColorId != null) {
          val colors = when {
            isGlobal -> getGlobalColorManager().state
            useShared -> shared
            else -> local
          }
          colors.colors[dsId] = theColorId
          changed = true
        }
      }
      // The counter bump and view refresh run after the lock is released.
      if (changed) {
        ourModificationTracker.incModificationCount()
        DatabaseServiceViewContributor.refreshView(project)
      }
    }

    /**
     * Element counterpart of the data source setter, with the same map choice. Returns silently
     * when the element's data source cannot be found.
     */
    @JvmStatic
    private fun setDeclaredColorId(project: Project, element: BasicElement, colorId: String?) {
      val dataSource = findDataSource(element) ?: return
      val dsId = dataSource.getUniqueId()
      val elementId = getElementId(element, dsId)
      var changed = false
      synchronized(ourLock) {
        val local = getLocalColorManager(project).state
        val shared = getSharedColorManager(project).state
        val isGlobal = dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION
        val useShared = !isGlobal && local.colors[elementId] == null && shared.colors[elementId] != null

        if (isGlobal) {
          changed = getGlobalColorManager().state.colors.remove(elementId) != null
        }
        changed = changed or (local.colors.remove(elementId) != null)
        changed = changed or (shared.colors.remove(elementId) != null)

        if (colorId != null) {
          val colors = when {
            isGlobal -> getGlobalColorManager().state
            useShared -> shared
            else -> local
          }
          colors.colors[elementId] = colorId
          changed = true
        }
      }
      if (changed) {
        ourModificationTracker.incModificationCount()
        DatabaseServiceViewContributor.refreshView(project)
      }
    }

    /**
     * Application-scoped data sources and their elements are colored only in the application map,
     * so sharing does not apply to them. Folders and other nodes are never shareable.
     */
    fun isColorShareable(node: BasicNode): Boolean = when(node) {
      is DataSourceNode -> isColorShareable(node)
      is BasicElement -> isColorShareable(node)
      else -> false
    }

    private fun isColorShareable(dsn: DataSourceNode): Boolean {
      return dsn.dataSource.storageScope != DataSourceStorageScope.DSSS_APPLICATION
    }

    private fun isColorShareable(element: BasicElement): Boolean {
      val dataSource = findDataSource(element) ?: return false
      return dataSource.storageScope != DataSourceStorageScope.DSSS_APPLICATION
    }

    /**
     * A color counts as shared when it is in the shared map and absent from the workspace map,
     * since a workspace entry would override it.
     */
    @JvmStatic
    fun isColorShared(project: Project, node: BasicNode): Boolean = when(node) {
      is DataSourceNode -> isColorShared(project, node)
      is BasicElement -> isColorShared(project, node)
      else -> false
    }

    @JvmStatic
    private fun isColorShared(project: Project, dsn: DataSourceNode): Boolean {
      if (dsn.dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION) {
        return false
      }
      val dsId = dsn.getUniqueId()
      return synchronized(ourLock) {
        getLocalColorManager(project).state.colors[dsId] == null && getSharedColorManager(project).state.colors[dsId] != null
      }
    }

    @JvmStatic
    private fun isColorShared(project: Project, element: BasicElement): Boolean {
      val dataSource = findDataSource(element) ?: return false
      if (dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION) {
        return false
      }
      val dsId = dataSource.getUniqueId()
      val elementId = getElementId(element, dsId)
      return synchronized(ourLock) {
        getLocalColorManager(project).state.colors[elementId] == null && getSharedColorManager(project).state.colors[elementId] != null
      }
    }

    /**
     * Moves the node's own entry between the workspace and shared maps. Nothing happens for
     * application-scoped sources or when the source map has no entry.
     */
    @JvmStatic
    fun setWhetherColorShouldBeShared(project: Project, node: BasicNode, share: Boolean) {
      when(node) {
        is DataSourceNode -> setWhetherColorShouldBeShared(project, node, share)
        is BasicElement -> setWhetherColorShouldBeShared(project, node, share)
      }
    }

    @JvmStatic
    private fun setWhetherColorShouldBeShared(project: Project, dsn: DataSourceNode, share: Boolean) {
      if (dsn.dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION) {
        return
      }
      val dsId = dsn.uniqueId
      synchronized(ourLock) {
        val local = getLocalColorManager(project).state
        val shared = getSharedColorManager(project).state

        val (from, to) = if (share)  local to shared else  shared to local
        // A missing entry returns from inside the lock, which also skips the counter bump below.
        val colorId = from.colors.remove(dsId) ?: return
        to.colors[dsId] = colorId
      }
      ourModificationTracker.incModificationCount()
    }

    @JvmStatic
    private fun setWhetherColorShouldBeShared(project: Project, element: BasicElement, share: Boolean) {
      val dataSource = findDataSource(element) ?: return
      if (dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION) {
        return
      }
      val dsId = dataSource.getUniqueId()
      val elementId = getElementId(element, dsId)

      synchronized(ourLock) {
        val local = getLocalColorManager(project).state
        val shared = getSharedColorManager(project).state

        val (from, to) = if (share)  local to shared else  shared to local
        val colorId = from.colors.remove(elementId) ?: return
        to.colors[elementId] = colorId
      }
      ourModificationTracker.incModificationCount()
    }

    /**
     * Makes descendants inherit this node's color by clearing their own entries; the node's own
     * color is kept. For a folder this covers every nested nice folder and every data source below
     * it, including their elements. For a data source or element it covers only its descendants.
     */
    @JvmStatic
    fun propagateThisNodeColorDown(project: Project, node: BasicNode) {
      when(node) {
        is DvFolder -> propagateThisNodeColorDown(project, node)
        is DataSourceNode -> propagateThisNodeColorDown(project, node, false)
        is BasicElement -> removeColorFromElementChildren(project, node, false)
      }
    }

    @JvmStatic
    private fun propagateThisNodeColorDown(project: Project, folder: DvFolder) {
      // traversAll also yields the folder itself, which is skipped so that its color survives.
      for (arm in folder.traversAll()) {
        when {
          arm is DvNiceFolder -> {
            if (arm != folder) {
              setDeclaredColorId(project, arm, null)
            }
          }
          // Data sources under the folder lose their own entry too, because includeSelf is true.
          arm is DvBushRef<*> && arm.bush is DataSourceNode -> {
            propagateThisNodeColorDown(project, arm.bush, true)
          }
          else -> {}
        }
      }
    }

    @JvmStatic
    private fun propagateThisNodeColorDown(project: Project, dsn: DataSourceNode, includeSelf: Boolean) {
      if (includeSelf) {
        setDeclaredColorId(project, dsn.dataSource, null)
      }
      removeColorFromDataSourceChildren(project, dsn, false)
    }

    @JvmStatic
    private fun removeColorFromDataSourceChildren(project: Project, dsn: DataSourceNode, includeSelf: Boolean) {
      val entryId = dsn.uniqueId
      removeColorsFromEntries(project, entryId, includeSelf)
    }

    @JvmStatic
    private fun removeColorFromElementChildren(project: Project, element: BasicElement, includeSelf: Boolean) {
      val dsId = findDataSource(element)?.getUniqueId() ?: return
      val elementId = getElementId(element, dsId)

      removeColorsFromEntries(project, elementId, includeSelf)
    }

    /**
     * Removes matching entries from all three maps, comparing keys with their kind suffix cut off.
     * A key equal to the trimmed entry id is removed only with includeSelf, and a key ending with
     * it counts as a descendant. For entry 't/s/D:TABLE' the tail is 't/s/D', so 'c/t/s/D:COLUMN'
     * is removed and 't/s/D:TABLE' stays when includeSelf is false.
     */
    @JvmStatic
    private fun removeColorsFromEntries(project: Project, entryId: String, includeSelf: Boolean) {
      val tail = trimTheObjectKindSuffix(entryId)
      val predicate = Predicate<String> {
        val trimmedKey = trimTheObjectKindSuffix(it)
        if (trimmedKey == tail) includeSelf else trimmedKey.endsWith(tail)
      }
      val changed = synchronized(ourLock) {
        val local = getLocalColorManager(project).state.colors
        val shared = getSharedColorManager(project).state.colors
        val global = getGlobalColorManager().state.colors
        // The infix or does not short-circuit, so all three maps are cleaned even after the first
        // one reports a change.
        local.keys.removeIf (predicate) or shared.keys.removeIf (predicate) or global.keys.removeIf (predicate)
      }
      if (changed) {
        ourModificationTracker.incModificationCount()
        DatabaseServiceViewContributor.refreshView(project)
      }
    }

    @JvmStatic
    private fun findDataSource(element: BasicElement) = BasicModelRegistry.instance().getDataSource(element)

    /**
     * A null or blank id means inherit, the marker means no color, and a non-designed id is
     * custom. A designed id shows its display name, falling back to the raw id.
     */
    @JvmStatic
    fun findDisplayNameOfColor(colorId: String?): String {
      val c = colorId.nullize(true)
      return when {
        c == null -> DatabaseBundle.message("color.name.inherit")
        c == NO_COLOR_MARKER -> DatabaseBundle.message("color.name.no")
        isCustomColor(c) -> DatabaseBundle.message("color.name.custom")
        else -> ColorBunches.getDesignedBunch(c)?.displayName?.get() ?: c
      }
    }

    /**
     * True for any non-empty id that is neither the no-color marker nor a designed bunch id.
     */
    @JvmStatic
    fun isCustomColor(actualColorId: String) =
      actualColorId.isNotEmpty() && actualColorId != NO_COLOR_MARKER && !ColorBunches.isDesignedBunch(actualColorId)

    /**
     * Walks the element and its parents, checking the application map (if application-scoped), the
     * workspace map and the shared map at each level. When no level has an entry, the answer comes
     * from the data source node and its folders.
     */
    @JvmStatic
    private fun getEffectiveColorId(project: Project, element: BasicElement): String? {
      val dataSource = findDataSource(element) ?: return null
      val dsUniqueId = dataSource.getUniqueId()
      val isGlobal = dataSource.storageScope == DataSourceStorageScope.DSSS_APPLICATION
      var cur: BasicElement? = element
      synchronized(ourLock) {
        val global = if (isGlobal) getGlobalColorManager().state else null
        val local = getLocalColorManager(project).state
        val shared = getSharedColorManager(project).state
        while (cur != null) {
          val elementId = getElementId(cur, dsUniqueId)
          val colorId = global?.colors?.get(elementId) ?: local.colors[elementId] ?: shared.colors[elementId]
          if (colorId != null) {
            return colorId
          }
          cur = cur.parent
        }
      }
      // This fallback runs after the lock is released; the data source lookups take the lock again
      // themselves.
      val dsn = (dataSource as? AbstractDataSource)?.node
      return dsn?.let { getEffectiveColorId(project, it) }
    }

    /**
     * A data source goes straight to its explorer node. Other elements try their own and their
     * ancestors' entries, then their data source's node and folders. sharedRef, when given, can
     * report whether the id came from the shared map.
     */
    @JvmStatic
    fun getEffectiveColorId(element: DbElement?, sharedRef: Ref<Boolean>? = null): String? {
      if (element == null) return null

      if (element is DbDataSource) {
        return getEffectiveColorForDbDataSource(element)
      }

      var colorId = getRecursiveColorIdForDbElement(element, sharedRef)
      if (colorId != null) return colorId

      colorId = getEffectiveColorForDbDataSource(element.dataSource)
      if (colorId != null) return colorId

      return null
    }

    private fun getEffectiveColorForDbDataSource(dbDS: DbDataSource): String? {
      val p = dbDS.project
      val dsn = (dbDS.delegateDataSource as? AbstractDataSource)?.node
      if (dsn != null) return getEffectiveColorId(p, dsn)
      return null
    }

    /**
     * Under the lock, for application-scoped sources the whole parent chain is first searched in
     * the application map. Then each level checks workspace before shared. For example, with
     * 't/s/D:TABLE' only in the shared map, the first level returns its id and sets sharedRef to
     * true.
     */
    private fun getRecursiveColorIdForDbElement(element: DbElement, sharedRef: Ref<Boolean>?): String? {
      synchronized(ourLock) {
        val dataSource = element.dataSource
        if (isGlobal(dataSource)) {
          getColorIdForGlobalDataSource(element)?.let { return it }
        }

        val p = element.project
        val local = getLocalColorManager(p).state
        val shared = getSharedColorManager(p).state
        // With both project maps empty, the walk cannot find anything, so it exits early.
        if (shared.colors.isEmpty() && local.colors.isEmpty()) return null

        JBIterable.generate(element) { obj -> obj.parent }.forEach {
          val elementId = getElementId(it)

          var isShared: Boolean
          // isShared becomes false when the workspace map has the id; otherwise it records whether
          // the shared map has one.
          val s = local.colors[elementId].also {
            isShared = it == null
          }
          ?: shared.colors[elementId].also {
            isShared = it != null
          }

          if (s != null) {
            sharedRef?.set(isShared)
            return s
          }
        }
        return null
      }
    }

    /**
     * Moves all entries belonging to the element's data source into the application map.
     */
    private fun changeScopeToGlobal(e: DbElement) {
      val globalDsId = e.dataSource.getUniqueId()
      changeScopeToGlobal(e.project, { id -> belongsToDs(id, globalDsId) })
    }

    private fun changeScopeToGlobal(p: Project, pred: Predicate<String>) {
      val local = getLocalColorManager(p).myState.colors
      val shared = getSharedColorManager(p).myState.colors
      val global = getGlobalColorManager().myState.colors

      // Shared entries move first. If both project maps hold the same key, the shared value wins
      // and the workspace one is logged as lost.
      moveColorEntry(shared, global, pred)
      moveColorEntry(local, global, pred)
    }

    /**
     * Moves each entry whose key matches pred into the destination, removing it from the source
     * through the iterator. When the destination already has the key, the existing value stays and
     * the moved one is dropped with a warning.
     */
    private fun moveColorEntry(from: MutableMap<String, String>, to: MutableMap<String, String>, pred: Predicate<String>) {
      val i = from.entries.iterator()
      while (i.hasNext()) {
        val e = i.next()
        if (pred.test(e.key)) {
          if (!to.containsKey(e.key)) {
            to[e.key] = e.value
          }
          else {
            LOG.warn(String.format("Lost color for %s: %s", e.key, e.value))
          }
          i.remove()
        }
      }
    }

    /**
     * A key belongs to a data source when its part before the first ':' ends with the data source
     * id; data source keys carry no kind and match whole.
     */
    private fun belongsToDs(elementId: String, dsId: String): Boolean {
      return trimTheObjectKindSuffix(elementId).endsWith(dsId)
    }

    // element ids carry the object kind after the first ':'
    @JvmStatic
    private fun trimTheObjectKindSuffix(elementId: String): String {
      // An id with no ':' is returned unchanged.
      val kindSepIdx = elementId.indexOf(':')
      val trimmedId = if (kindSepIdx != -1) elementId.substring(0, kindSepIdx) else elementId
      return trimmedId
    }

    /**
     * Used when a data source becomes application-scoped, so its colors follow it into the
     * application map.
     */
    @JvmStatic
    fun changeDsScopeToGlobal(p: Project, ds: LocalDataSource) {
      synchronized(ourLock) {
        val dsId = ds.uniqueId
        changeScopeToGlobal(p, { id -> belongsToDs(id, dsId) })
      }
    }

    /**
     * The reverse move goes into the workspace map only, never into the shared map.
     */
    @JvmStatic
    fun changeDsScopeToProject(p: Project, ds: LocalDataSource) {
      synchronized(ourLock) {
        val local = getLocalColorManager(p).myState.colors
        val global = getGlobalColorManager().myState.colors

        val dsId = ds.uniqueId
        moveColorEntry(global, local) { id -> belongsToDs(id, dsId) }
      }
    }

    /**
     * A data source that cannot be unwrapped counts as not application-scoped.
     */
    @JvmStatic
    private fun isGlobal(ds: DasDataSource): Boolean {
      val delegate = DbImplUtilCore.unwrapDS(ds) ?: return false
      return delegate.storageScope == DataSourceStorageScope.DSSS_APPLICATION
    }

    /**
     * Builds the key for a model element. Escaped names run from the element upward, joined by
     * '/'. The data source unique id is appended directly after the last name, followed by ':' and
     * the element's kind name.
     */
    private fun getElementId(element: BasicElement, dsUniqueId: String): String {
      val b = StringBuilder()
      var cur: BasicElement? = element
      while (cur != null) {
        if (b.isNotEmpty()) {
          b.append("/")
        }
        b.append(DatabaseElementVirtualFileUtils.escape(cur.name))
        cur = cur.parent
      }
      b.append(dsUniqueId)
      b.append(":").append(element.kind.name)
      return b.toString()
    }

    /**
     * Builds the key for a PSI element, with names from the element upward joined by '/' and the
     * data source level contributing its unique id. For example, if table t's parent is schema s,
     * whose parent is data source D, the key is 't/s/D:' plus the table's kind name; the data
     * source itself gives just 'D'.
     */
    private fun getElementId(element: DbElement): String {
      val b = StringBuilder()
      var cur: DbElement? = element
      while (cur != null) {
        if (b.isNotEmpty()) {
          b.append("/")
        }
        b.append(if (cur is DbDataSource) cur.getUniqueId() else DatabaseElementVirtualFileUtils.escape(cur.getName()))
        cur = cur.getParent()
      }
      if (element !is DbDataSource) {
        b.append(":").append(element.kind.name)
      }
      return b.toString()
    }

    /**
     * Drops entries that no longer point at anything. A key survives if it is a current nice
     * folder id or contains the unique id of a current data source. Only services already created
     * are cleaned, so this call never instantiates one.
     */
    fun cleanupColors(project: Project) {
      val folderUniqueIds = ObjectOpenHashSet<String>()
      val forestService = project.service<DvForestService>()
      forestService.forest.foldersTree.traverseDepthFirst().forEach { forestElement ->
        if (forestElement is DvNiceFolder) {
          folderUniqueIds.add(forestElement.uniqueId)
        }
      }
      val existingRoots = JBIterable.from(DbPsiFacade.getInstance(project).dataSources).map { it.uniqueId }.toSet()
      project.getServiceIfCreated(Local::class.java)?.let { cleanupColors(it, folderUniqueIds, existingRoots) }
      project.getServiceIfCreated(Shared::class.java)?.let { cleanupColors(it, folderUniqueIds, existingRoots) }
      ApplicationManager.getApplication().getServiceIfCreated(Global::class.java)?.let { cleanupColors(it, folderUniqueIds, existingRoots) }
    }

    private fun cleanupColors(manager: DatabaseColorManager<*>, existingUniqueIds: Set<String>, existingRoots: Set<String>) {
      val colors = manager.state.colors
      if (colors.isNotEmpty()) {
        cleanupColors(colors, existingUniqueIds, existingRoots)
      }
    }

    private fun cleanupColors(colors: MutableMap<String, String>, existingUniqueIds: Set<String>, roots: Set<String>) {
      // Keys are copied to an array first because entries are removed during the loop.
      for (s in ArrayUtilRt.toStringArray(colors.keys)) {
        // The containment test is a plain substring check against every data source id.
        if (!existingUniqueIds.contains(s) && roots.filter { root -> s.contains(root) }.none()) {
          colors.remove(s)
        }
      }
    }

    /**
     * Returns a snapshot of the workspace display switches.
     */
    @JvmStatic
    fun getSettings(project: Project): ColorSettings {
      val lcm = getLocalColorManager(project)
      val state = lcm.state
      return ColorSettings(state.useColors, state.inDatabaseView, state.useInEditor, state.inEditorTabs, state.useInToolbars)
    }

    /**
     * Copies the switches into workspace state; inExplorer maps to inDatabaseView and inEditor to
     * useInEditor.
     */
    @Suppress("unused")
    @JvmStatic
    fun setSettings(project: Project, settings: ColorSettings) {
      val lcm = getLocalColorManager(project)
      val state = lcm.state
      state.useColors = settings.useColors
      state.inDatabaseView = settings.inExplorer
      state.useInEditor = settings.inEditor
      state.inEditorTabs = settings.inEditorTabs
      state.useInToolbars = settings.inToolbars
    }
  }

  override fun getState(): T {
    return myState
  }

  override fun loadState(state: T) {
    myState = state
  }

  /**
   * Cache entry holding the resolved id, its bunch (null for '@' ids) and the modCount at which it
   * was computed.
   */
  private class CachedColor(@JvmField val id: String?, @JvmField val bunch: ColorBunch? = null, @JvmField val modCount: Long = 0)

  /**
   * Value copy of the workspace switches used by getSettings and setSettings.
   */
  data class ColorSettings(@JvmField val useColors: Boolean, @JvmField val inExplorer: Boolean, @JvmField val inEditor: Boolean,
                      @JvmField val inEditorTabs: Boolean, @JvmField val inToolbars: Boolean)

  /**
   * Project service stored in its own databaseColors.xml, excluded from settings roaming.
   */
  @State(name = "DatabaseColorSettings", storages = [Storage(value = "databaseColors.xml", roamingType = RoamingType.DISABLED)])
  @Service(Service.Level.PROJECT)
  private class Shared : DatabaseColorManager<SharedColors>() {
    init {
      myState = SharedColors()
    }
  }

  /**
   * Project service kept in the workspace file. It also subscribes a
   * DatabaseColorManagerLocalClosure to project manager events for as long as its coroutine scope
   * lives.
   */
  @State(name = "DatabaseLocalColorSettings", storages = [Storage(value = StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.DISABLED)])
  @Service(Service.Level.PROJECT)
  private class Local(project: Project, scope: CoroutineScope) : DatabaseColorManager<LocalColors>() {
    init {
      myState = LocalColors()
      project.messageBus.connect(scope).subscribe(ProjectManager.TOPIC, DatabaseColorManagerLocalClosure(project))
    }
  }

  /**
   * Application service for colors of application-scoped data sources, stored in
   * dataSourceColors.xml.
   */
  @State(name = "DatabaseGlobalColorSettings", storages = [Storage(value = "dataSourceColors.xml", roamingType = RoamingType.DISABLED)])
  @Service(Service.Level.APP)
  private class Global : DatabaseColorManager<SharedColors>() {
    init {
      myState = SharedColors()
    }
  }

  /**
   * Maps element keys to color ids, serialized as entries placed directly inside a colors tag.
   */
  open class SharedColors {
    @Tag("colors")
    @MapAnnotation(surroundWithTag = false)
    @JvmField
    var colors: MutableMap<String, String> = HashMap()
  }

  /**
   * Adds the display switches; all default to on except use in editor.
   */
  class LocalColors : SharedColors() {
    @OptionTag("use-colors") @JvmField var useColors: Boolean = true
    @OptionTag("in-editor-tabs") @JvmField var inEditorTabs: Boolean = true
    @OptionTag("in-database-view") @JvmField var inDatabaseView: Boolean = true
    @OptionTag("in-toolbars") @JvmField var useInToolbars: Boolean = true
    @OptionTag("in-editor") @JvmField var useInEditor: Boolean = false
  }

  /**
   * Callback for subscribers of COLOR_CHANGE_TOPIC.
   */
  interface ColorChangeListener {
    fun onChanged()
  }
}
