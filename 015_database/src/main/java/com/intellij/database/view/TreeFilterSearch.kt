/*
 * Extends the tree speed search so that the typed prefix can also filter the tree through a
 * TreeFilterModel, not only jump between matches. Filtering starts on an unshifted slash, from the
 * funnel toggle button in the search popup, or on its own when sticky mode is on and the sticky
 * holder is true. Key events and prefix changes move the filtering and startedBySlash flags
 * through start, continue, pause and stop. Each start and stop saves and restores the tree
 * selection and swaps the tree's empty text. Instances come only from installOn, because the
 * constructor is private.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.util.common.BooleanFalseVal
import com.intellij.database.util.common.BooleanHolder
import com.intellij.database.util.common.BooleanTrueVal
import com.intellij.database.util.common.BooleanVal
import com.intellij.database.util.common.BooleanVar
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.FieldInplaceActionButtonLook
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.ui.JBColor
import com.intellij.ui.TreeSpeedSearch
import com.intellij.util.text.nullize
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.JBDimension

import icons.DatabaseIcons

import java.awt.BorderLayout
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.util.function.Function
import java.util.function.Supplier

import javax.swing.Icon
import javax.swing.JTree
import javax.swing.tree.TreePath

class TreeFilterSearch private constructor(val tree: JTree,
                                           private val filterModel: TreeFilterModel,
                                           presentableStringFunction: Function<in TreePath, String>) : TreeSpeedSearch(tree, false, null, presentableStringFunction) {
  var filterIsEnabledCheck: BooleanVal = BooleanTrueVal
  var filterIsStickyCheck: BooleanVal = BooleanFalseVal
  /**
   * The default is a companion-level holder, so every instance that keeps this default shares one
   * sticky flag.
   */
  var stickyStateHolder: BooleanVar = internalStickyStateHolder
  var nothingFoundTextProvider: Supplier<String>? = null

  private val enabled get() = filterIsEnabledCheck.value
  private val sticky get() = filterIsStickyCheck.value

  private val startingFilterBySlash get() = enabled
  /**
   * Auto-start needs all three conditions: filtering is enabled, sticky mode is on, and the holder
   * is currently true.
   */
  private val startingFilterAuto get() = enabled && sticky && stickyStateHolder.value

  /**
   * Passing true to nullize turns a blank or whitespace-only prefix into null, and the filter code
   * treats null as having no input.
   */
  private val input get() = enteredPrefix.nullize(true)

  private val templateAction = ActionManager.getInstance().getAction("DatabaseView.Filter")

  private var filtering: Boolean = false
  private var startedBySlash: Boolean = false
  private var popup: Popup? = null
  private var oldEmptyText: String? = null

  /**
   * Keeps the newest popup so that starting or stopping the filter can refresh its funnel button.
   */
  override fun createPopup(s: String?): SearchPopup {
    val popup = Popup(s)
    this.popup = popup
    return popup
  }

  override fun processKeyEvent(e: KeyEvent) {
    // For an unshifted slash there are three cases: it starts a slash filter, it is swallowed
    // during a slash filter, or it is passed on as an ordinary character when filtering began some
    // other way.
    if ((e.keyCode == KeyEvent.VK_SLASH || e.keyChar == '/') && !e.isShiftDown) {
      if (startingFilterBySlash && !filtering) {
        // The key is consumed even when the prefix is still blank and startFilteringIfPossible
        // does not start anything.
        startFilteringIfPossible(true)
        e.consume()
      }
      else if (startedBySlash) {
        e.consume()
      }
      else {
        super.processKeyEvent(e)
      }
    }
    else {
      // Escape ends a slash filter completely and is consumed. Any other active filter stops,
      // keeps the sticky flag if sticky mode is on, and Escape then goes on to the speed search.
      if (filtering && e.keyCode == KeyEvent.VK_ESCAPE) {
        if (startedBySlash) {
          stopFiltering(false)
          e.consume()
        }
        else {
          stopFiltering(sticky)
          super.processKeyEvent(e)
        }
      }
      else {
        // Runs before the key reaches the prefix, so it only succeeds if text already exists.
        // Otherwise fireStateChanged starts the filter once the text changes.
        if (!filtering && startingFilterAuto) {
          startFilteringIfPossible(false)
        }
        super.processKeyEvent(e)
      }
    }
  }

  override fun fireStateChanged() {
    if (!filtering) {
      if (startingFilterAuto) {
        // When auto-start applies but the prefix is blank, this returns before
        // super.fireStateChanged, so listeners are not notified.
        startFiltering(input ?: return, false)
      }
    }
    else {
      val text = input
      if (text != null) {
        continueFiltering(text)
      }
      else if (startedBySlash) {
        stopFiltering(false)
      }
      else {
        pauseFiltering()
      }
    }

    super.fireStateChanged()
  }

  private fun startFilteringIfPossible(byKey: Boolean) {
    if (!enabled) return
    if (filtering) return
    startFiltering(input ?: return, byKey)
    if (sticky) stickyStateHolder.value = true
  }

  /**
   * Selection is read before the model changes and reapplied afterwards. The flags are set before
   * the button refresh so that the button reads filtering as true.
   */
  private fun startFiltering(input: String, byKey: Boolean) {
    val selections = tree.selectionPaths

    filtering = true
    startedBySlash = byKey

    popup?.updateFilterButton()

    adjustEmptyText()
    // The trim drops leading and trailing characters at or below space. For example, "  users\t"
    // filters by "users".
    filterModel.filter(input.trim { it <= ' ' })
    stickyStateHolder.value = sticky
    restoreSelections(selections)
  }

  private fun continueFiltering(input: String) {
    filterModel.filter(input.trim { it <= ' ' })
  }

  private fun pauseFiltering() {
    filterModel.reset()
  }

  private fun stopFilteringIfNeeded(preserveSticky: Boolean) {
    if (!filtering) return
    stopFiltering(preserveSticky)
  }

  private fun stopFiltering(preserveSticky: Boolean) {
    val selections = tree.selectionPaths

    // The model is reset before the flags are cleared, and the selection is restored after the
    // model has its full contents again.
    filterModel.reset()

    startedBySlash = false
    filtering = false

    popup?.updateFilterButton()

    if (!preserveSticky) stickyStateHolder.value = false
    restoreSelections(selections)
    restoreEmptyText()
  }

  private fun restoreSelections(selections: Array<TreePath>?) {
    // A null or empty saved selection clears the selection rather than leaving rows that only the
    // filtered model had selected.
    if (selections == null || selections.isEmpty()) {
      tree.clearSelection()
    }
    else {
      val sm = tree.selectionModel
      sm.selectionPaths = selections
    }
  }

  private fun adjustEmptyText() {
    if (tree is ComponentWithEmptyText) {
      // The previous text is saved only here, so restoreEmptyText falls back to an empty string if
      // filtering never adjusted it.
      oldEmptyText = tree.emptyText.text
      tree.emptyText.text = nothingFoundTextProvider?.get() ?: "nothing found"
    }
  }

  private fun restoreEmptyText() {
    if (tree is ComponentWithEmptyText) {
      tree.emptyText.text = oldEmptyText ?: ""
    }
  }

  /**
   * The popup stays open while focus is lost as long as a filter is active.
   */
  override fun keepEvenWhenFocusLost() = filtering

  /**
   * The toggle behind the funnel button. It copies the text and shortcuts of the registered
   * DatabaseView.Filter action, and its selected state always mirrors filtering.
   */
  private inner class FilterAction : DumbAwareToggleAction(), TooltipDescriptionProvider {
    init {
      copyFrom(templateAction)
    }

    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun isSelected(e: AnActionEvent) = filtering

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      if (state) {
        startFilteringIfPossible(false)
      }
      else {
        // Unchecking with Ctrl keeps the sticky flag, unless the filter was started by slash, and
        // also hides the popup. Unchecking without Ctrl clears the sticky flag and leaves the
        // popup open.
        val withCtrl = (e.modifiers and InputEvent.CTRL_MASK) != 0
        stopFilteringIfNeeded(withCtrl && !startedBySlash)
        if (withCtrl) hidePopup()
      }
    }
  }

  private class FilterActionButton(action: FilterAction) : ActionButton(
    action,
    obtainPresentation(action),
    "TreeFilter",
    ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
  ) {
    init {
      setLook(FIELD_INPLACE_LOOK)
      updateIcon()
    }

    /**
     * The selected funnel icon appears only while the button is both enabled and selected. In
     * every other case the default icon is used.
     */
    override fun getIcon(): Icon {
      if (isEnabled && isSelected) {
        val selectedIcon = myPresentation.selectedIcon
        if (selectedIcon != null) return selectedIcon
      }
      return super.getIcon()
    }

    override fun getPopState(): Int {
      // Forcing SELECTED keeps the button looking pressed for the whole time filtering is active.
      return if (isSelected) SELECTED else super.getPopState()
    }

    companion object {
      @JvmStatic
      fun obtainPresentation(action: FilterAction): Presentation {
        // A clone is used so that setting text and icons here leaves the action's template
        // presentation unchanged.
        val presentation = action.templatePresentation.clone()
        presentation.text = DatabaseBundle.message("tree.filter.button.text")
        presentation.description = DatabaseBundle.message("tree.filter.button.tooltip")
        if (isLight()) {
          presentation.icon = funnelIconLightNormal
          presentation.hoveredIcon = funnelIconLightHover
          presentation.selectedIcon = funnelIconLightActive
        }
        else {
          presentation.icon = funnelIconDarkNormal
          presentation.hoveredIcon = funnelIconDarkHover
          presentation.selectedIcon = funnelIconDarkActive
        }
        return presentation
      }
    }
  }

  private inner class Popup(initialString: String?) : SearchPopup(this@TreeFilterSearch, initialString) {
    private val filterAction = FilterAction()
    private val funnelButton = FilterActionButton(filterAction)

    init {
      mySearchField.columns = 15
      mySearchField.minimumSize = JBDimension(100, 26)
      minimumSize = JBDimension(126, 26)
      add(funnelButton, BorderLayout.EAST)
      // Single-stroke keyboard shortcuts of the action are bound on the tree to click the funnel
      // button. Two-stroke shortcuts are skipped because registerKeyboardAction takes a single
      // KeyStroke.
      if (startingFilterBySlash) {
        val shortcuts = filterAction.shortcutSet.shortcuts
        for (shortcut in shortcuts) {
          if (shortcut is KeyboardShortcut && shortcut.secondKeyStroke == null) {
            tree.registerKeyboardAction({ funnelButton.click() }, shortcut.firstKeyStroke, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
          }
        }
      }
    }

    fun updateFilterButton() {
      funnelButton.update()
    }
  }

  companion object {
    private val FIELD_INPLACE_LOOK: FieldInplaceActionButtonLook = FieldInplaceActionButtonLook()
    private val internalStickyStateHolder = BooleanHolder(false)

    private fun isLight() = JBColor.isBright()

    private val funnelIconLightNormal: Icon = DatabaseIcons.FunnelGray
    private val funnelIconLightHover: Icon = DatabaseIcons.FunnelHover
    private val funnelIconLightActive: Icon = DatabaseIcons.FunnelSelected
    private val funnelIconDarkNormal: Icon = DatabaseIcons.FunnelGray
    private val funnelIconDarkHover: Icon = DatabaseIcons.FunnelHover
    private val funnelIconDarkActive: Icon = DatabaseIcons.FunnelSelected

    /**
     * The only way to create an instance. setupListeners runs on the fully constructed object.
     */
    fun installOn(tree: JTree,
                  filterModel: TreeFilterModel,
                  presentableStringFunction: Function<in TreePath, String>): TreeFilterSearch {
      return TreeFilterSearch(tree, filterModel, presentableStringFunction).apply {
        setupListeners()
      }
    }
  }
}
