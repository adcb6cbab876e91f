/*
 * Builds the Swing parts of an "add file to target" UI and keeps them in step through observable
 * properties that share one PropertyGraph. Each create method may run only once; it builds its
 * component and wires listeners that link the component to the shared properties, so a change from
 * any component, or from outside, reaches all the others. The target list copies its row selection
 * into focusedTarget and its checked boxes into selectedTargets, and the reverse. The preview, the
 * add-target link and the add-target panel show or hide based on addToTarget, focusedTarget,
 * targetsLoaded and addTarget. Subclasses supply the preview field and the new-target field, and
 * the new-target field is disposed together with this manager.
 */
package com.jetbrains.cidr.cpp.cmake.actions.newFile.base

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.bindVisible
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.CheckBoxList
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.components.AnActionLink
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.lang.CidrLangBundle
import java.awt.BorderLayout
import java.awt.Dimension
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

abstract class AddToTargetComponentsManagerBase<T: NewFileTarget<out PsiElement>, TT: TargetType>(
  protected var project: Project)
  : Disposable {
    protected val propertyGraph = PropertyGraph("AddToTargetComponentManager.propertyGraph")

    val targets = propertyGraph.property(emptyList<T>())
    val selectedTargets = propertyGraph.property(emptyList<T>())
    val addToTarget = propertyGraph.property(false)
    val focusedTarget = propertyGraph.property<T?>(null)
    val addTarget = propertyGraph.property(false)
    val defaultPsiFile = propertyGraph.property<PsiFile?>(null)
    val existingTargetNames = propertyGraph.property(emptySet<String>())

    /**
     * Becomes true on the first change of targets, even when the new list is empty, and stays
     * true; the add-target link stays hidden until then.
     */
    private val targetsLoaded = propertyGraph.property(false)
    private lateinit var targetListComponent: CheckBoxList<T>
    private var previewCreated: Boolean = false
    private var addTargetLinkCreated: Boolean = false
    private var addTargetCreated: Boolean = false

    fun createTargetListComponent(): JComponent {
        // The isInitialized check makes a second call fail, instead of replacing the list and
        // adding a second set of listeners to the shared properties.
        check(!this::targetListComponent.isInitialized) { "Already created" }
        targetListComponent = object : CheckBoxList<T>(DefaultListModel()) {}
        targetListComponent.emptyText.text = CidrLangBundle.message("create.tooltip.loading.targets")
        targetListComponent.border = null
        targetListComponent.visibleRowCount = 3
        // The list starts disabled; only a change of addToTarget enables or disables it.
        targetListComponent.isEnabled = false
        ListSpeedSearch.installOn(targetListComponent)

        val scrollPane = JBScrollPane(targetListComponent, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
        // Sets the minimum height to the viewport height for visibleRowCount rows, so the scroll
        // pane keeps room for three rows rather than collapsing.
        scrollPane.minimumSize = Dimension(
          scrollPane.minimumSize.width,
          targetListComponent.preferredScrollableViewportSize.height
        )

        // The two listeners below share this flag. Setting focusedTarget from the list fires its
        // afterChange, which sets the list selection again. The flag makes that inner call do
        // nothing, so the two listeners do not keep calling each other.
        val lockFocusedTargets = AtomicBoolean()
        targetListComponent.addListSelectionListener {
          // Don't call recursively
          if (lockFocusedTargets.compareAndSet(false, true)) {
            try {
              val selectedIndex = targetListComponent.selectedIndex
              // A negative index means no row is selected, and it maps to null.
              focusedTarget.set(if (selectedIndex < 0) null else targetListComponent.getItemAt(selectedIndex))
            } finally {
              lockFocusedTargets.set(false)
            }
          }
        }
        focusedTarget.afterChange {
          // Don't call recursively
          if (lockFocusedTargets.compareAndSet(false, true)) {
            try {
              // Clears the selection and then selects each row that equals the focused target. If
              // no row matches, or the target is null, the list ends with no selection.
              targetListComponent.selectionModel.clearSelection()
              (0 until targetListComponent.itemsCount).forEach { itemIndex ->
                targetListComponent.getItemAt(itemIndex)?.let { item ->
                  if (item == focusedTarget.get()) {
                    targetListComponent.selectedIndex = itemIndex
                    targetListComponent.ensureIndexIsVisible(itemIndex)
                  }
                }
              }
            } finally {
              lockFocusedTargets.set(false)
            }
          }
        }

        // Same guard as lockFocusedTargets, here between the checkbox states and selectedTargets.
        val lockSelectedTargets = AtomicBoolean()
        targetListComponent.setCheckBoxListListener { _, _ ->
          // Don't call recursively
          if (lockSelectedTargets.compareAndSet(false, true)) {
            try {
              // Each checkbox toggle rebuilds the whole list from the checked items, in list
              // order.
              selectedTargets.set(
                (targetListComponent.allItems.filter { targetListComponent.isItemSelected(it) })
              )
            } finally {
              lockSelectedTargets.set(false)
            }
          }
        }
        selectedTargets.afterChange { selected ->
          // Don't call recursively
          if (lockSelectedTargets.compareAndSet(false, true)) {
            try {
              // Checks each item in the new list. This step does not uncheck items that are
              // missing from it.
              selected.forEach {
                targetListComponent.setItemSelected(it, true)
              }
            } finally {
              lockSelectedTargets.set(false)
            }
          }
        }

        targets.afterChange {
          // Only the first change switches the empty text from loading to no targets.
          if (!targetsLoaded.get()) {
            targetListComponent.emptyText.text = CidrLangBundle.message("create.tooltip.no.targets")
            targetsLoaded.set(true)
          }
          // An empty list skips setItems, so any items shown before stay in the list.
          if (it.isNotEmpty()) {
            targetListComponent.setItems(it) { target ->
              target.name
            }
            // Replacing the items can change the row height, so the three-row sizing used at
            // creation is applied again.
            targetListComponent.visibleRowCount = 3
            scrollPane.minimumSize = Dimension(
              scrollPane.minimumSize.width,
              targetListComponent.preferredScrollableViewportSize.height
            )
          }
        }
        addToTarget.afterChange {
          targetListComponent.isEnabled = it
          if (it) {
            // Turning addToTarget on focuses the first target. Through the focusedTarget listener,
            // this selects its row and, when a preview exists, shows it.
            targets.get().firstOrNull()?.let { focusedTarget.set(it) }
          }
        }
        return scrollPane
    }

    protected abstract fun createPreviewTextFieldComponentInternal(project: Project): PreviewTextFieldBase<T>

    fun createPreviewTextFieldComponent(): JComponent {
        check(!previewCreated) { "Already created" }
        previewCreated = true
        val previewComponent = createPreviewTextFieldComponentInternal(project)
        focusedTarget.afterChange {
          // The preview shows only while addToTarget is on and a target is focused. A null focus
          // hides it and leaves the last target in the field.
          previewComponent.isVisible = it != null && addToTarget.get()
          if (it != null) {
            previewComponent.setTarget(it)
          }
        }
        addToTarget.afterChange {
          previewComponent.isVisible = it && focusedTarget.get() != null
        }
        // The starting visibility depends only on addToTarget; focusedTarget is first checked at
        // its next change.
        previewComponent.isVisible = addToTarget.get()
        return previewComponent
    }

    fun createAddTargetLinkComponent(): JComponent {
        check(!addTargetLinkCreated) { "Already created" }
        addTargetLinkCreated = true
        // A click sets addTarget, which shows the add-target panel through bindVisible and hides
        // this link.
        val result = AnActionLink(CMakeBundle.message("cmake.addFileToProject.newTargets.action.label"), object : AnAction() {
          override fun actionPerformed(e: AnActionEvent) {
            addTarget.set(true)
          }
        })
        addToTarget.afterChange {
          result.isVisible = targetsLoaded.get() && addToTarget.get()
          // Any change of addToTarget resets addTarget, which closes an open new-target panel.
          addTarget.set(false)
        }
        targetsLoaded.afterChange {
          result.isVisible = it && addToTarget.get()
        }
        addTarget.afterChange {
          // The link stays hidden while the new-target panel is open.
          result.isVisible = !it && addToTarget.get() && targetsLoaded.get()
        }
        result.isVisible = targetsLoaded.get() && addToTarget.get()
        return result
    }

    fun createAddTargetComponent(): JComponent {
        check(!addTargetCreated) { "Already created" }
        addTargetCreated = true
        val result = object : JPanel(BorderLayout()) {}
        result.bindVisible(addTarget)
        // The field is created lazily once the default file is known
        defaultPsiFile.afterChange {
          // The inner field is built only for the first non-null defaultPsiFile. Later changes do
          // not rebuild it.
          if (result.components.isEmpty() && it != null) {
            result.add(createAddTargetComponentInner(it))
          }
        }
        targets.afterChange {
          // A new target list closes the new-target panel.
          addTarget.set(false)
        }
        return result
    }

    protected abstract fun createAddTargetComponentInternal(project: Project,
                                                            defaultPsiFile: PsiFile,
                                                            focusedTarget: GraphProperty<T?>,
                                                            targets: GraphProperty<List<T>>,
                                                            existingTargetNames: GraphProperty<Set<String>>,
                                                            selectedTargets: GraphProperty<List<T>>,
                                                            addTarget: GraphProperty<Boolean>): NewTargetFieldBase<T, TT>

    /**
     * Passes the shared properties, so the subclass field reads and writes the same state as the
     * list and the preview. Registering it with Disposer ties its disposal to this manager.
     */
    private fun createAddTargetComponentInner(defaultPsi: PsiFile): NewTargetFieldBase<T, TT> {
        return createAddTargetComponentInternal(project, defaultPsi, focusedTarget, targets,
          existingTargetNames, selectedTargets, addTarget).also {
          Disposer.register(this, it)
        }
    }

    /**
     * Nothing is released here directly; the field registered through Disposer is disposed along
     * with this manager.
     */
    override fun dispose() {}
}
