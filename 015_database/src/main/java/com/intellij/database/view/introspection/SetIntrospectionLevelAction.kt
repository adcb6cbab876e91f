/*
 * Toggle actions that show and apply an introspection level for the current database-view
 * selection. Each update reads one selection object shared across the update session, and the kind
 * of selection decides visibility and enabled state. The check mark compares the selection's
 * declared and effective levels with the action's level. Choosing an action first writes the level
 * through the subclass's setupLevel, then starts introspection only when the local data source
 * synchronizes automatically.
 */
package com.intellij.database.view.introspection

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.properties.Level
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.PropertyKey

sealed class SetIntrospectionLevelAction(@PropertyKey(resourceBundle = "messages.DatabaseBundle") nameKey: String) : DumbAwareToggleAction(DatabaseBundle.messagePointer(nameKey)), Comparable<SetIntrospectionLevelAction> {

  /**
   * Null means the action removes explicit levels rather than setting one.
   */
  abstract val level: Level?

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  final override fun update(e: AnActionEvent) {
    val sel = obtainIntrospectableSelection(e)
    val p = e.presentation
    when (sel) {
      is PreparedIntrospectableSelection -> {
        // Subclasses can hide themselves for selections they do not handle; enabled state comes
        // from the selection alone.
        p.isVisible = isApplicableFor(sel)
        p.isEnabled = sel.enabled
      }
      is DisabledIntrospectableSelection -> {
        // A disabled selection still shows the concrete levels greyed out but hides the auto
        // action, whose level is null.
        p.isVisible = level != null
        p.isEnabled = false
      }
      is NothingIntrospectableSelection -> {
        p.setEnabledAndVisible(false)
        // Returns before updateText and the toggle's own update, so nothing else touches the
        // hidden presentation.
        return
      }
    }
    updateText(e, sel)
    super.update(e)
  }

  internal open fun isApplicableFor(sel: PreparedIntrospectableSelection): Boolean = true

  internal open fun updateText(e: AnActionEvent, sel: IntrospectableSelection) {
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val sel = obtainIntrospectableSelection(e)
    // Example: areas with no own level under a root at L2 give declared null and effective L2, so
    // auto is checked; Level2 is not, because its declared level must equal L2 too.
    return sel is PreparedIntrospectableSelection
           && sel.currentDeclaredLevel == level
           && (sel.currentEffectiveLevel == level || level == null)
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Unchecking a checked level does nothing; a level changes only when another one is chosen.
    if (!state) return
    val project = e.project ?: return
    val sel = obtainIntrospectableSelection(e) as? PreparedIntrospectableSelection ?: return

    setupLevel(sel, project)

    // Without auto-synchronize the new level is only stored, with no refresh started here.
    val auto = sel.ds.localDataSource?.isAutoSynchronize ?: false
    if (auto) {
      introspect(sel, project)
    }
  }

  internal abstract fun setupLevel(sel: PreparedIntrospectableSelection, project: Project?)

  override fun compareTo(other: SetIntrospectionLevelAction): Int {
    val l1 = level
    val l2 = other.level
    // A null level on either side counts as 0, so the auto action sorts by 0.
    return (l1?.level ?: 0).compareTo(l2?.level ?: 0)
  }
}

/** Sets a level on the selected areas; on the whole model (the data source and its root) when the data source or the root is selected. */
open class SetConcreteIntrospectionLevelAction internal constructor(override val level: Level, nameKey: String) : SetIntrospectionLevelAction(nameKey) {
  override fun setupLevel(sel: PreparedIntrospectableSelection, project: Project?) {
    // Selecting the data source or the root sets the level on the whole model and clears the
    // selected areas' own levels; otherwise only the selected areas receive it.
    if (sel.dsOnly || sel.hasRoot) setupIntrospectionLevelForRoot(sel.ds, level, sel.areas.asList(), project)
    else setupIntrospectionLevelForAreas(sel.ds, sel.areas.asList(), level, project)
  }

  class Level1 : SetConcreteIntrospectionLevelAction(Level.L1, "database.introspection.level.1.name")
  class Level2 : SetConcreteIntrospectionLevelAction(Level.L2, "database.introspection.level.2.name")
  class Level3 : SetConcreteIntrospectionLevelAction(Level.L3, "database.introspection.level.3.name")
}

/** Takes the selected areas' own level away, so they follow the model's root again. */
class SetAutoIntrospectionLevelAction : SetIntrospectionLevelAction("database.introspection.level.auto.name") {
  override val level: Level? get() = null

  /**
   * Offered only for selections below the root; for the data source or the root a concrete level
   * is set instead.
   */
  override fun isApplicableFor(sel: PreparedIntrospectableSelection): Boolean = !sel.dsOnly && !sel.hasRoot

  override fun setupLevel(sel: PreparedIntrospectableSelection, project: Project?) = resetIntrospectionLevel(sel.ds, sel.areas.asList())
}
