/*
 * Connects database objects to the IDE rename refactoring. The processor decides which elements it
 * handles and swaps in a dialog with a live SQL preview. That dialog turns the typed name into a
 * rename script through a RenameQueryGenerator, then passes the preview's current text to a
 * DatabaseRefactoringHandler. MyRenameProcessor can run that statement against the database before
 * it applies the source renames. A project-level boolean property ties the "search in loaded
 * sources" checkbox to the search scope built in findReferences.
 */
package com.intellij.database.psi

import com.intellij.database.DatabaseBundle
import com.intellij.database.DbScopeProvider
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore
import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasObjectFun
import com.intellij.database.model.ModelFun
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.script.generator.NamingService
import com.intellij.database.script.generator.NamingServices
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.DbUIUtil
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.database.view.AbstractDatabaseModifier
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.database.view.DbNavigationUtils
import com.intellij.database.view.RenameQueryGenerator
import com.intellij.database.view.ui.SqlPreviewPanel
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.intellij.ui.NonFocusableCheckBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor
import com.intellij.usages.UsageView
import com.intellij.util.MergeQuery
import com.intellij.util.Query
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.toArray
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.ChangeListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly

class DbRenamePsiElementProcessor : RenamePsiElementProcessor() {
  /**
   * Accepts an element only if it resolves to a DbElement that is either SQL-backed, or has a
   * local data source with a BasicModel whose RenameQueryGenerator allows renaming its
   * BasicNamedElement delegate; a missing model or a delegate of another type gives false.
   */
  override fun canProcessElement(element: PsiElement): Boolean {
    val dbElement = getDbElement(element) ?: return false
    if (DbSqlUtil.isSqlElement(dbElement)) return true
    val dataSource = DbImplUtil.getMaybeLocalDataSource(dbElement.dataSource as DasDataSource)
    val model = dataSource?.model as? BasicModel
    return (dbElement.delegate as? BasicNamedElement)?.let { model != null && RenameQueryGenerator.canRename(model, it) } == true
  }

  override fun createRenameDialog(project: Project, element: PsiElement, nameSuggestionContext: PsiElement?, editor: Editor?): RenameDialog {
    // Each branch that cannot supply a local data source and a BasicNamedElement target falls back
    // to the platform's default dialog.
    val dbElement = getDbElement(element) ?: return super.createRenameDialog(project, element, nameSuggestionContext, editor)
    val dataSource = DbImplUtil.getMaybeLocalDataSource(dbElement.dataSource as DasDataSource)
    val target = dbElement.delegate as? BasicNamedElement
    return if (dataSource == null || target == null) super.createRenameDialog(project, element, nameSuggestionContext, editor)
    else DbRenameDialog(project, dataSource, dbElement, nameSuggestionContext, editor)
  }

  /**
   * Renames the unwrapped DbElement rather than the element the user invoked the action on; this
   * is null when nothing unwraps to a DbElement.
   */
  override fun substituteElementToRename(element: PsiElement, editor: Editor?) = getDbElement(element)

  /**
   * Expects a DbElement, because the cast below throws for anything else. Only a GlobalSearchScope
   * is wrapped in DbRenameSearchScope, which gets the stored storage flag, this data source's
   * file-system prefix and the object's source path; other scopes pass through unchanged.
   */
  override fun findReferences(element: PsiElement, searchScope: SearchScope, searchInCommentsAndStrings: Boolean): Collection<PsiReference> {
    val checkStorage = getSearchReferencesInStorage(element.project)
    val prefix = getDbFsPrefix(element)
    val ds = DbImplUtil.getMaybeLocalDataSource((element as DbElement).dataSource as DasDataSource)
    // Stays null when the data source has no local form, so the scope is then built without an
    // object source path.
    val objectSrc = ds?.let { DbSrcUtils.getPath(element.getProject(), it, element, it.model, DbSrcFileSystemCore.ItemType.SRC) }
    val scope: SearchScope = if (searchScope is GlobalSearchScope) DbRenameSearchScope(searchScope, checkStorage, prefix, objectSrc)
    else searchScope
    var query: Query<PsiReference> = ReferencesSearch.search(element, scope)
    // An element backed by SQL source also collects references to that source element, and both
    // queries are merged into one result.
    val sqlElement = DbSqlUtil.getSqlSourceElement(element) as? PsiElement
    if (sqlElement != null) query = MergeQuery(query, ReferencesSearch.search(sqlElement))
    return query.findAll()
  }

  /**
   * Rename dialog whose center panel shows the generated SQL; the generator and preview are
   * created lazily in createCenterPanel and read by the later callbacks.
   */
  class DbRenameDialog(project: Project, private val myDataSource: LocalDataSource, psiElement: DbElement, nameSuggestionContext: PsiElement?, editor: Editor?)
    : RenameDialog(project, psiElement, nameSuggestionContext, editor) {
    private var myRenameGenerator: RenameQueryGenerator? = null
    private var myDdlPreview: SqlPreviewPanel? = null
    private var myRenameInStorage: JCheckBox? = null

    /**
     * Recomputed on every access from the element's parent, so the namespace follows the model
     * instead of being cached.
     */
    private val currentNamespace: BasicNamespace?
      get() = DbImplUtilCore.getSearchPathObjectForSwitch(psiElement.dataSource, basicElement.parent) as? BasicNamespace

    private val basicElement: BasicNamedElement
      get() = psiElement.delegate as BasicNamedElement

    override fun getPsiElement(): DbElement {
      return super.getPsiElement() as DbElement
    }

    /**
     * Always reports valid; the real check happens in canRun, which rejects a name that changes
     * nothing.
     */
    override fun areButtonsValid(): Boolean {
      return true
    }

    override fun createCheckboxes(panel: JPanel, gbConstraints: GridBagConstraints) {
      // Sets up a full-width row in column 0 so the storage checkbox sits above the standard
      // rename checkboxes added by super.
      gbConstraints.insets = JBUI.insetsBottom(4)
      gbConstraints.gridwidth = 1
      gbConstraints.gridx = 0
      gbConstraints.weighty = 0.0
      gbConstraints.weightx = 1.0
      gbConstraints.fill = GridBagConstraints.BOTH
      panel.add(createDbSrcSearchBox(project).also { myRenameInStorage = it }, gbConstraints)

      super.createCheckboxes(panel, gbConstraints)
    }

    override fun doAction() {
      // Stores the checkbox state before the rename starts, so the later findReferences call reads
      // the user's current choice.
      setSearchReferencesInStorage(project, myRenameInStorage?.isSelected == true)
      super.doAction()
    }

    override fun createCenterPanel(): JComponent? {
      val element = basicElement
      // The generator must be assigned before generateQuery runs below, because generateQuery
      // dereferences it with !!.
      val renameGenerator = RenameQueryGenerator(project, element.model!!, element)
      myRenameGenerator = renameGenerator
      renameGenerator.setCurrentNamespace(currentNamespace)
      // Lets the preview close the dialog as if Cancel were pressed.
      val runnable = Runnable { close(DialogWrapper.CANCEL_EXIT_CODE) }
      val previewComponent = DbRenameSqlPreview(renameGenerator, this, project, psiElement.dataSource, searchPath, generateQuery(newName), runnable)
      return SqlPreviewPanel("DbRenameDialog", previewComponent).also { myDdlPreview = it }
    }

    private val searchPath: SearchPath?
      get() = ObjectPaths.searchPathOf(currentNamespace)

    /**
     * Unquotes the name when the DBMS naming service sees it as quoted, and records that flag on
     * the generator. For example, a quoted input is stripped of its quotes and generated with
     * quoted set to true, while a plain name is passed through with quoted false.
     */
    private fun generateQuery(name: String): String {
      var name = name
      val dbms = DbImplUtilCore.getDbms(psiElement)
      val element = DbImplUtilCore.getMaybeBasicElement(psiElement)
      val model = element?.model
      val service = NamingServices.getNamingService(dbms, model, element?.database)
      val quoted = service.isQuoted(name)
      if (quoted) name = service.unquoteIdentifier(name)
      myRenameGenerator!!.setQuoted(quoted)
      // The scripted flag comes from treatAsPlainIdentifier, called with the unquoted name, the
      // quoted flag and the element if it is modifiable.
      myRenameGenerator!!.setScripted(DbImplUtilCore.treatAsPlainIdentifier(name, quoted, element as? BasicModNamedElement, true))
      return myRenameGenerator!!.generate(name).scriptText
    }

    override fun getDimensionServiceKey(): String? {
      return javaClass.canonicalName
    }

    override fun processNewNameChanged() {
      // Refreshes the preview before the base class revalidates the new name.
      updateName(newName)
      super.processNewNameChanged()
    }

    private fun updateName(newName: String) {
      // Skips regeneration while the preview is not yet built, and when the typed name still
      // equals the target's current name.
      if (myDdlPreview != null && myRenameGenerator != null && myRenameGenerator!!.targetElement.name != newName) {
        regenerateQuery(newName)
      }
    }

    fun regenerateQuery(newName: String) {
      val q = generateQuery(newName)
      // While an undo is in progress the preview text is not set directly; it is deferred with
      // invokeLater instead.
      if (!UndoManager.getInstance(project).isUndoInProgress) {
        myDdlPreview!!.previewComponent.setQuery(q)
      }
      else ApplicationManager.getApplication().invokeLater {
        myDdlPreview!!.previewComponent.setQuery(q)
      }
    }

    @Throws(ConfigurationException::class)
    override fun canRun() {
      // Refuses to run, with a "nothing to rename" message, until the generator reports a rename;
      // this covers the case where no generator exists yet.
      if (myRenameGenerator != null && myRenameGenerator!!.isRenamed) {
        super.canRun()
      }
      else {
        throw ConfigurationException(DatabaseBundle.message("dialog.message.nothing.to.rename"))
      }
    }

    override fun createRenameProcessor(newName: String): RenameProcessor {
      // Syncs the preview with the final name first, because createHandler reads its statement
      // from the preview component.
      updateName(newName)
      val handler = createHandler()
      return MyRenameProcessor(project, psiElement, handler, newName, null, refactoringScope, isSearchInComments, isSearchInNonJavaFiles)
    }

    private fun createHandler(): DatabaseRefactoringHandler {
      val element = psiElement
      // Takes the statement from the preview component's current query text and not from a fresh
      // generation.
      val handler = DatabaseRefactoringHandler(element.project, myDataSource, searchPath).setStatement(myDdlPreview!!.previewComponent.query)
      handler.include(DasObjectFun.getBasicElement(element))
      return handler
    }
  }

  /**
   * Rename processor that can run the handler's SQL on the database before applying the PSI
   * renames, and that offers an option to open the script in a console instead.
   */
  open class MyRenameProcessor(project: Project,
                               psiElement: PsiElement,
                               private val myHandler: DatabaseRefactoringHandler,
                               newName: String,
                               secondaryRenames: Iterable<Pair<PsiElement, String>>?,
                               refactoringScope: SearchScope,
                               isSearchInComments: Boolean,
                               isSearchTextOccurrences: Boolean) : RenameProcessor(project, psiElement, newName,
                                                                                   refactoringScope, isSearchInComments,
                                                                                   isSearchTextOccurrences) {

    /**
     * Starts true and is toggled by the checkbox in the usages view; clicking "open in console"
     * clears it.
     */
    private var myExecuteSql = true
    /**
     * Console file the script was opened in; findUsages drops usages located in it.
     */
    private var myExcludedFile: VirtualFile? = null
    private var myAsyncStarted: Job? = null

    /**
     * Each secondary rename is added to the processor and, like the main element, may schedule an
     * introspection scope update.
     */
    init {
      if (secondaryRenames != null) {
        for (rename in secondaryRenames) {
          addElement(rename.first!!, rename.second!!)
          trackNamespaceRename(rename.first!!, rename.second!!)
        }
      }
      trackNamespaceRename(psiElement, newName)
      val theElement = if (psiElement is DasObject) DasObjectFun.getBasicElement(psiElement) else null
      theElement?.let { element ->
        val theObject = ModelFun.enclosingMajorObjectOrIntrospectableArea(element)
        myHandler.include(theObject)
        // Only when the element is itself the enclosing major object is the path under its new
        // name also included. For a name seen as quoted, the unquoted name is used with the quoted
        // flag set on the new path.
        if (theObject === element) {
          val ns = getNamingService(theObject.database)
          val newNameIsQuoted = ns.isQuoted(newName)
          val newRealName = if (newNameIsQuoted) ns.unquoteIdentifier(newName) else newName
          val theObjectPath = ModelFun.getObjectPath(theObject)
          // The safe call yields null for a path that has no parent.
          val newObjectPath = theObjectPath.parent?.append(newRealName, theObject.kind, newNameIsQuoted, null)
          myHandler.include(newObjectPath)
        }
      }
    }

    private fun trackNamespaceRename(element: PsiElement, name: String) = when {
      // Does nothing unless the element is a DasObject and the handler's data source tracks
      // namespaces.
      element !is DasObject || !myHandler.dataSource.shouldTrackNamespaces() -> Unit
      else -> scheduleIntrospectionScopeUpdate(element, name)
    }

    private fun scheduleIntrospectionScopeUpdate(o: DasObject, newName: String) {
      // Only schema and database renames change the introspection scope: the old path is removed
      // and a path with the new unquoted name, the same kind and the same parent is added.
      if ((o.kind == ObjectKind.SCHEMA) || (o.kind == ObjectKind.DATABASE)) {
        val old = ObjectPaths.of(o)!!
        val service = getNamingService(null)
        myHandler.scopeUpdater.toRemove(old)
        myHandler.scopeUpdater.toAdd(ObjectPath.create(service.unquoteIdentifier(newName), old.kind, service.isQuoted(newName), null,
                                                       old.parent))
      }
    }


    private fun getNamingService(database: BasicDatabase?): NamingService {
      val dbms = myHandler.dataSource.dbms
      val model = myHandler.dataSource.model as? BasicModel
      return NamingServices.getNamingService(dbms, model, database)
    }

    override fun customizeUsagesView(viewDescriptor: UsageViewDescriptor, usageView: UsageView) {
      super.customizeUsagesView(viewDescriptor, usageView)

      val scriptPanel = JPanel(BorderLayout())
      scriptPanel.border = JBUI.Borders.empty(4, 10)
      val box = JBCheckBox(DatabaseBundle.message("execute.sql.script"), myExecuteSql)
      box.addChangeListener(ChangeListener { myExecuteSql = box.isSelected })
      // The first click opens a new console and remembers its file; later clicks reopen that file
      // with the statement.
      val manually = JButton(object : AbstractAction(DatabaseBundle.message("open.in.console")) {
        override fun actionPerformed(e: ActionEvent) {
          if (myExcludedFile == null) {
            myExcludedFile = DbUIUtil.openInConsole(myHandler.project, myHandler.dataSource, null, myHandler.statement, false)
          }
          else {
            DbUIUtil.openInConsole(myHandler.project, myHandler.dataSource as DasDataSource, myExcludedFile!!, myHandler.statement, null)
          }
          // Unchecks "execute", so a script sent to the console is not also run by execute.
          box.isSelected = false
        }
      })

      scriptPanel.add(box, BorderLayout.WEST)
      scriptPanel.add(manually, BorderLayout.EAST)
      usageView.setAdditionalComponent(scriptPanel)
    }

    override fun execute(usages: Array<UsageInfo>) {
      // Runs in the database only when the checkbox is on and the test hook does not claim the
      // statement by returning true; otherwise only the source rename is applied, on the current
      // thread.
      val executeInDb = myExecuteSql && ourRunStatementsHook?.invoke(myHandler.statement) != true
      if (executeInDb) {
        val scopeProvider = service<DbScopeProvider>()
        // Launched through DbScopeProvider; the Job is kept so callers can observe it through
        // asyncStarted.
        myAsyncStarted = scopeProvider.launchWithModality {
          runStatements(usages)
        }
      }
      else executeSqlRename(usages)
    }

    private fun executeSqlRename(usages: Array<UsageInfo>) {
      super.execute(usages)
    }

    /**
     * Runs the database statements first and then switches to the EDT to apply the source rename.
     * An exception from runStatements therefore skips the rename.
     */
    protected suspend fun runStatements(usages: Array<UsageInfo>) {
      myHandler.runStatements(true)
      withContext(Dispatchers.EDT) {
        // Wrapped in an undo-transparent action, together with a notice that the database change
        // cannot be undone.
        CommandProcessor.getInstance().runUndoTransparentAction {
          AbstractDatabaseModifier.notifyImpossibilityOnUndo(myProject)
          executeSqlRename(usages)
        }
      }
    }

    /**
     * Null until execute launches database execution.
     */
    val asyncStarted: Job?
      get() = myAsyncStarted

    override fun findUsages(): Array<UsageInfo> {
      val infos = super.findUsages()

      var usages = JBIterable.of(*infos)
      // Drops usages located in the console file opened from the usages view.
      if (myExcludedFile != null) usages = usages.filter { usageInfo -> usageInfo.virtualFile != myExcludedFile }

      return usages.toList().toArray(UsageInfo.EMPTY_ARRAY)
    }
  }

  companion object {
    /**
     * Project property key behind the "search in loaded sources" checkbox; it defaults to false.
     */
    private const val SEARCH_FOR_STORAGE_OCCURRENCES = "sql.rename.search.for.storage.occurrences"
    /**
     * Test-only interceptor: returning true stops the statement from being sent to the database.
     */
    private var ourRunStatementsHook: ((String) -> Boolean)? = null

    @TestOnly
    fun setRunStatementsHook(runStatementsHook: ((String) -> Boolean)?) {
      ourRunStatementsHook = runStatementsHook
    }

    @JvmStatic
    fun getDbElement(element: PsiElement?): DbElement? {
      var dbElement = element as? DbElement
      // Falls back to the first DbElement among the unwrapped navigation elements; it returns null
      // when there is none.
      if (dbElement == null) dbElement = JBIterable.from(DbNavigationUtils.unwrapElements(element)).filter(DbElement::class.java).first()
      return dbElement
    }

    /**
     * A trailing slash is appended so the result works as a path prefix for files under this data
     * source; the id is null when the element is not a DbElement.
     */
    private fun getDbFsPrefix(element: PsiElement): String {
      val id = (element as? DbElement)?.dataSource?.uniqueId
      return DbSrcFileSystem.getDataSourcePath(element.project, id) + "/"
    }

    @JvmStatic
    fun getSearchReferencesInStorage(project: Project): Boolean {
      return PropertiesComponent.getInstance(project).getBoolean(SEARCH_FOR_STORAGE_OCCURRENCES, false)
    }

    @JvmStatic
    fun setSearchReferencesInStorage(project: Project, `val`: Boolean) {
      PropertiesComponent.getInstance(project).setValue(SEARCH_FOR_STORAGE_OCCURRENCES, `val`, false)
    }

    @JvmStatic
    fun createDbSrcSearchBox(project: Project): NonFocusableCheckBox {
      val box = NonFocusableCheckBox(DatabaseBundle.message("search.in.loaded.sources"))
      box.isSelected = getSearchReferencesInStorage(project)
      return box
    }
  }
}
