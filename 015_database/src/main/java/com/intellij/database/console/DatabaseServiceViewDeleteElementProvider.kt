/*
 * Closes or detaches database items selected in a view: data sources (all their sessions are
 * closed), sessions (closed) and clients with files (detached from their session).
 * `getPreprocessedSelection` reads the project and the selected items, rejects the whole selection
 * if any item has no matching helper, groups the items by `RemoveHelper` in enum order keeping
 * only removable ones, and drops items whose parent is selected too. `deleteElement` builds a
 * Yes/No dialog from those groups and, on Yes, removes each remaining node. `canDeleteElement`
 * runs the same preprocessing to decide whether deletion is offered.
 */
package com.intellij.database.console

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.console.session.SessionsUtil
import com.intellij.database.psi.DbDataSource
import com.intellij.database.run.actions.CloseSessionAction
import com.intellij.database.util.DbImplUtil
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.NlsContexts

object DatabaseServiceViewDeleteElementProvider: DeleteProvider {
  /**
   * One constant per kind of node. Their order matters: each kind's possible parent is the kind
   * declared just before it, so a session's target is matched against data sources and a client's
   * session against sessions.
   */
  enum class RemoveHelper {
    DATA_SOURCE {
      override fun isSuitableForNode(any: Any): Boolean {
        return any is DbDataSource
      }

      override fun unwrapNode(any: Any): Any {
        return any as DbDataSource
      }

      override fun canRemove(project: Project, any: Any): Boolean {
        // A data source is removable only when a local data source is found for it and `CloseAll`
        // reports that its sessions can be closed.
        val localDataSource = DbImplUtil.getMaybeLocalDataSource(any as DbDataSource)
        return localDataSource != null && CloseSessionAction.CloseAll.canCloseAll(project, localDataSource)
      }

      override fun remove(project: Project, any: Any) {
        val localDataSource = DbImplUtil.getMaybeLocalDataSource(any as DbDataSource)
        if (localDataSource != null) {
          CloseSessionAction.CloseAll.closeAll(project, localDataSource)
        }
      }

      // Data sources form the first group, so they are never treated as children of anything.
      override fun checkIsParent(child: Any, parent: Any): Boolean {
        return false
      }

      override fun getText(any: List<Any>): String {
        return DatabaseBundle.message("action.close.all.sessions.for.data.sources.text", any.size)
      }

      override fun getText(any: Any): String {
        return DatabaseBundle.message("action.close.all.sessions.for.data.source.text", (any as DbDataSource).name)
      }

      override fun getTitle(any: List<Any>): String {
        return DatabaseBundle.message("dialog.title.close.sessions")
      }

      override fun getNoText(any: List<Any>): String {
        return DatabaseBundle.message("action.keep.open.text")
      }

      override fun getYesText(any: List<Any>): String {
        return DatabaseBundle.message("dialog.title.close.sessions")
      }
    },
    SESSION {
      override fun isSuitableForNode(any: Any): Boolean {
        return any is DatabaseSession
      }

      override fun unwrapNode(any: Any): Any {
        return any as DatabaseSession
      }

      override fun canRemove(project: Project, any: Any): Boolean {
        return CloseSessionAction.canClose(any as DatabaseSession)
      }

      override fun remove(project: Project, any: Any) {
        CloseSessionAction.close(any as DatabaseSession)
      }


      override fun checkIsParent(child: Any, parent: Any): Boolean {
        // A session counts as a child when its target equals a selected data-source node.
        return parent == (child as DatabaseSession).target
      }

      override fun getText(any: List<Any>): String {
        return DatabaseBundle.message("action.close.sessions.text", any.size)
      }

      override fun getText(any: Any): String {
        return DatabaseBundle.message("action.close.session.text", (any as DatabaseSession).title)
      }

      override fun getTitle(any: List<Any>): String {
        return DatabaseBundle.message("dialog.title.close.sessions")
      }

      // Only SESSION overrides the single-item title and Yes text; the other kinds fall back to
      // the list overloads with a one-element list.
      override fun getTitle(any: Any): String {
        return DatabaseBundle.message("dialog.title.close.session")
      }

      override fun getNoText(any: List<Any>): String {
        return DatabaseBundle.message("action.keep.open.text")
      }

      override fun getYesText(any: List<Any>): String {
        return DatabaseBundle.message("dialog.title.close.sessions")
      }

      override fun getYesText(any: Any): String {
        return DatabaseBundle.message("action.Session.Close.text")
      }
    },
    CLIENT {
      override fun isSuitableForNode(any: Any): Boolean {
        return any is DatabaseSessionClientWithFile
      }

      override fun unwrapNode(any: Any): Any {
        return any as DatabaseSessionClientWithFile
      }

      override fun canRemove(project: Project, any: Any): Boolean {
        return SessionsUtil.canDetach(any as DatabaseSessionClientWithFile)
      }

      override fun remove(project: Project, any: Any) {
        return SessionsUtil.detach(any as DatabaseSessionClientWithFile)
      }

      override fun checkIsParent(child: Any, parent: Any): Boolean {
        return parent == (child as DatabaseSessionClientWithFile).session
      }

      override fun getText(any: List<Any>): String {
        // `singleSession` is the shared session when every client belongs to the same one,
        // otherwise null. The last argument picks the message variant: three clients of session S
        // give (3, "S", 1), while two clients spread over two sessions give (2, "", 0).
        val singleSession = any.asSequence().map { (it as DatabaseSessionClientWithFile).session }.distinct().singleOrNull()
        return DatabaseBundle.message(
          "action.detach.clients.from.choice.sessions.session.text",
          any.size,
          singleSession?.title ?: "",
          if (singleSession == null) 0 else 1
        )
      }

      override fun getText(any: Any): String {
        val client = any as DatabaseSessionClientWithFile
        return DatabaseBundle.message("action.detach.from.session.text", client.title, client.session.title)
      }

      override fun getTitle(any: List<Any>): String {
        return DatabaseBundle.message("dialog.title.detach.from.session")
      }

      override fun getNoText(any: List<Any>): String {
        return Messages.getNoButton()
      }

      override fun getYesText(any: List<Any>): String {
        return Messages.getYesButton()
      }
    };

    abstract fun isSuitableForNode(any: Any): Boolean

    abstract fun unwrapNode(any: Any): Any

    abstract fun checkIsParent(child: Any, parent: Any): Boolean

    abstract fun canRemove(project: Project, any: Any): Boolean

    abstract fun remove(project: Project, any: Any)

    @NlsActions.ActionText
    abstract fun getText(any: List<Any>): String

    @NlsActions.ActionText
    open fun getText(any: Any): String {
      return getText(listOf(any))
    }

    @NlsContexts.DialogTitle
    open fun getTitle(any: Any): String {
      return getTitle(listOf(any))
    }

    @NlsContexts.DialogTitle
    abstract fun getTitle(any: List<Any>): String

    @NlsActions.ActionText
    open fun getYesText(any: Any): String {
      return getYesText(listOf(any))
    }

    @NlsActions.ActionText
    open fun getNoText(any: Any): String {
      return getNoText(listOf(any))
    }

    @NlsActions.ActionText
    abstract fun getYesText(any: List<Any>): String

    @NlsActions.ActionText
    abstract fun getNoText(any: List<Any>): String

    companion object {
      /**
       * Returns the first constant, in enum order, that accepts the object, or null when no kind
       * accepts it.
       */
      fun forNode(any: Any): RemoveHelper? {
        return values().find { it.isSuitableForNode(any) }
      }
    }
  }

  /**
   * Updates run on a background thread, so `canDeleteElement` and the preprocessing it calls run
   * there too.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun deleteElement(dataContext: DataContext) {
    // Without a project there is nothing to show the dialog against, so the call does nothing.
    val project = PlatformDataKeys.PROJECT.getData(dataContext) ?: return
    val elements = getPreprocessedSelection(dataContext)
    if (elements.isEmpty()) return

    val dialogPresentation = getPresentation(elements)

    val answer = Messages.showYesNoDialog(project,
                                          dialogPresentation.text,
                                          dialogPresentation.title,
                                          dialogPresentation.yesText, dialogPresentation.noText,
                                          Messages.getWarningIcon()
    )
    // Anything other than Yes (0), including closing the dialog, cancels every removal.
    if (answer != 0) return

    for ((helper, nodes) in elements) {
      for (node in nodes) {
        // `canRemove` is evaluated again for each node just before removal, and a node failing it
        // at that point is skipped without notice.
        if (helper.canRemove(project, node)) {
          helper.remove(project, node)
        }
      }
    }
  }

  /**
   * Deletion is offered only when at least one removable node survives grouping and parent
   * filtering.
   */
  override fun canDeleteElement(dataContext: DataContext): Boolean = getPreprocessedSelection(dataContext).isNotEmpty()

  private fun getPreprocessedSelection(dataContext: DataContext): List<Pair<RemoveHelper, List<Any>>> {
    val project = PlatformDataKeys.PROJECT.getData(dataContext) ?: return emptyList()
    val elements = PlatformCoreDataKeys.SELECTED_ITEMS.getData(dataContext) ?: return emptyList()
    if (elements.isEmpty()) return emptyList()
    // A single unsupported item disables deletion for the whole selection rather than being
    // ignored.
    if (elements.any { RemoveHelper.forNode(it) == null }) return emptyList()
    // `grouped` always has one pair per enum constant, possibly with an empty list, so
    // `groups.first()` later cannot fail.
    val grouped = groupByRemoveHelpers(elements, project)
    return removeChildrenIfParentHere(grouped)
  }

  // Groups follow the enum order, so possible parents of a group's nodes are in the preceding group
  private fun removeChildrenIfParentHere(groups: List<Pair<RemoveHelper, List<Any>>>): List<Pair<RemoveHelper, List<Any>>> {
    val result = ArrayList<Pair<RemoveHelper, List<Any>>>()
    // Each group is compared only with the unfiltered group right before it. A client is dropped
    // when its own session is selected, but not when only that session's data source is. Selecting
    // data source D, session S (target D) and client C (session S) drops C because S is present,
    // drops S because D is present, and leaves only D. The result comes out in reverse enum order.
    for (i in groups.lastIndex downTo 1) {
      val (_, old) = groups[i - 1]
      val (helper, current) = groups[i]
      val cleaned = filterChildren(current, old) { child, parent -> helper.checkIsParent(child, parent) }
      // Empty groups are left out, so the result's size is the number of node kinds that still
      // have nodes.
      if (cleaned.isNotEmpty()) {
        result += helper to cleaned
      }
    }
    // Nodes in the first group have no earlier group to be filtered against, so they are kept as
    // they are.
    val first = groups.first()
    if (first.second.isNotEmpty()) {
      result += first
    }
    return result
  }

  private fun groupByRemoveHelpers(elements: Array<Any>,
                                   project: Project): List<Pair<RemoveHelper, List<Any>>> =
    RemoveHelper.values().map { helper ->
      helper to elements.asSequence().filter { helper.isSuitableForNode(it) }.map { helper.unwrapNode(it) }
          .filter { helper.canRemove(project, it) }.toList()
    }

  private fun <C, P> filterChildren(children: List<C>, parents: List<P>, condition: (C, P) -> Boolean): List<C> {
    // A child is kept only when no parent satisfies the condition; the check is pairwise, children
    // times parents.
    return children.filter { child -> parents.none { parent -> condition(child, parent) } }
  }

  /**
   * Yes and No labels default to the platform's standard button texts when a kind gives no custom
   * wording.
   */
  private data class DialogPresentation(@NlsContexts.DialogTitle val title: String,
                                        @NlsActions.ActionText val text: String,
                                        @NlsActions.ActionText val yesText: String = Messages.getYesButton(),
                                        @NlsActions.ActionText val noText: String = Messages.getNoButton()) {
    companion object {
      /**
       * Used for mixed kinds: a generic remove title with the total node count across groups, so
       * two sessions plus one client give 3.
       */
      fun default(elements: List<Pair<RemoveHelper, List<Any>>>): DialogPresentation = DialogPresentation(title = DatabaseBundle.message(
        "dialog.title.remove"), text = DatabaseBundle.message("action.remove.items.text", elements.map { it.second }.flatten().size))
    }
  }

  private fun getPresentation(elements: List<Pair<RemoveHelper, List<Any>>>): DialogPresentation {
    // More than one remaining kind falls back to the generic dialog. Otherwise the kind's own
    // wording is used: the single-item overloads for exactly one node and the list overloads for
    // several.
    val single = elements.singleOrNull() ?: return DialogPresentation.default(elements)
    val (helper, nodes) = single
    val singleNode = nodes.singleOrNull()
    return DialogPresentation(
      title = if (singleNode == null) helper.getTitle(nodes) else helper.getTitle(singleNode),
      text = if (singleNode == null) helper.getText(nodes) else helper.getText(singleNode),
      yesText = if (singleNode == null) helper.getYesText(nodes) else helper.getYesText(singleNode),
      noText = if (singleNode == null) helper.getNoText(nodes) else helper.getNoText(singleNode)
    )
  }
}
