// Stand-in for the host platform: the Kotlin UI DSL, laid out with GridBagLayout.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Cursor
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener
import javax.swing.event.HyperlinkEvent

const val DEFAULT_COMMENT_WIDTH: Int = 70

/** A comment's maximum line length that wraps it at the width of its cell. */
const val MAX_LINE_LENGTH_WORD_WRAP: Int = -1

/** Builds a panel of rows. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val result = DialogPanel()
  PanelImpl(result).init()
  return result
}

interface SpacingConfiguration {
  /** The gap between two rows. */
  val verticalGap: Int
}

open class EmptySpacingConfiguration : SpacingConfiguration {
  override val verticalGap: Int = 0
}

private object DefaultSpacingConfiguration : SpacingConfiguration {
  override val verticalGap: Int = 6
}

enum class RightGap { SMALL, COLUMNS }

/** Client properties the DSL reads from components. */
enum class DslComponentProperty { VISUAL_PADDINGS, VERTICAL_COMPONENT_GAP }

/** Whether a component keeps the vertical gap above and below it in its row (a client property under VERTICAL_COMPONENT_GAP). */
data class VerticalComponentGap(val top: Boolean = true, val bottom: Boolean = true)

sealed interface Align {
  companion object {
    @JvmField
    val CENTER: Align = AlignX.CENTER

    /** Takes the spare width and height. */
    @JvmField
    val FILL: Align = AlignFill
  }
}

private object AlignFill : Align

sealed class AlignY : Align {
  object TOP : AlignY()
  object CENTER : AlignY()
  object BOTTOM : AlignY()
  object FILL : AlignY()
}

/** A horizontal and a vertical alignment together. */
data class AlignBoth(val x: AlignX, val y: AlignY) : Align

operator fun AlignX.plus(other: AlignY): Align = AlignBoth(this, other)

sealed class AlignX : Align {
  object LEFT : AlignX()
  object CENTER : AlignX()
  object RIGHT : AlignX()
  object FILL : AlignX()
}

interface Panel {
  fun row(init: Row.() -> Unit): Row

  /** A row with a label in front of its cells. */
  fun row(label: String, init: Row.() -> Unit): Row = row {
    label(label)
    init()
  }

  fun panel(init: Panel.() -> Unit): Panel

  fun customize(customGaps: UnscaledGaps): Panel

  fun customizeSpacingConfiguration(spacingConfiguration: SpacingConfiguration, init: Panel.() -> Unit)

  /** A titled group of rows whose radio buttons form one [ButtonsGroup]. */
  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup {
    if (title != null) row { label(title) }
    val group = ButtonsGroup()
    ButtonsGroup.building.add(group)
    try {
      panel(init)
    }
    finally {
      ButtonsGroup.building.remove(group)
    }
    return group
  }

  /** A titled group of rows: a row with the title, then the rows, indented. */
  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row {
    val titleRow = row { if (title != null) label(title) }
    val content = panel(init)
    if (indent) content.customize(UnscaledGaps(0, 20, 0, 0))
    return titleRow
  }

  /** Rows indented under the row before them. */
  fun indent(init: Panel.() -> Unit): Panel = panel(init).customize(UnscaledGaps(0, 20, 0, 0))

  /** A row with a label component in front of its cells. */
  fun row(label: JLabel?, init: Row.() -> Unit): Row = row {
    if (label != null) cell(label)
    init()
  }

  /** The component that holds the panel's rows, when it has one of its own. */
  fun holder(): JComponent? = null

  /** Runs the callback when the dialog panel that holds this panel is applied. */
  fun onApply(callback: () -> Unit): Panel {
    holder()?.dialogPanel()?.registerBinding({ callback() }, {})
    return this
  }

  /** The panel's components are enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Panel {
    val h = holder() ?: return this
    fun set(c: java.awt.Component, enabled: Boolean) {
      c.isEnabled = enabled
      if (c is java.awt.Container) c.components.forEach { set(it, enabled) }
    }
    set(h, predicate())
    predicate.addListener { set(h, it) }
    return this
  }

  /** The panel is shown while the predicate holds. */
  fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Panel {
    val h = holder() ?: return this
    h.isVisible = predicate()
    predicate.addListener { h.isVisible = it }
    return this
  }

  /** A row with a horizontal line. */
  fun separator(): Row = row { cell(javax.swing.JSeparator()).align(AlignX.FILL) }

  /** Aligns the panel in its cell (of an enclosing row). */
  fun align(align: Align): Panel = this

  /** The panel takes the spare width of an enclosing row. */
  fun resizableColumn(): Panel = this

  /** A titled group of rows under a row with the title. */
  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow {
    val titleRow = row { label(title) }
    val content = panel(init)
    if (indent) content.customize(UnscaledGaps(0, 20, 0, 0))
    return object : CollapsibleRow, Row by titleRow {
      private val expandedListeners = mutableListOf<(Boolean) -> Unit>()
      override var expanded: Boolean = true
        set(value) {
          field = value
          expandedListeners.forEach { it(value) }
        }

      override fun addExpandedListener(action: (Boolean) -> Unit) {
        expandedListeners.add(action)
      }
    }
  }
}

/** The title row of a collapsible group. */
interface CollapsibleRow : Row {
  var expanded: Boolean

  /** Hears each change of [expanded]. */
  fun addExpandedListener(action: (Boolean) -> Unit)
}

interface Row {
  fun icon(icon: Icon): Cell<JLabel>

  /** An empty cell: a place kept in the grid. */
  fun cell() {
    cell(JLabel())
  }

  fun label(text: String): Cell<JLabel>

  /** Html text wrapped at maxLineLength characters; action gets its hyperlink events. */
  fun text(text: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: ((HyperlinkEvent) -> Unit)? = null): Cell<JEditorPane>

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<com.intellij.ui.components.ActionLink>

  fun <T : JComponent> cell(component: T): Cell<T>

  fun expandableTextField(): Cell<com.intellij.ui.components.fields.ExpandableTextField> =
    cell(com.intellij.ui.components.fields.ExpandableTextField())

  /** A radio button standing for [value] in the [ButtonsGroup] being built. */
  fun radioButton(text: String, value: Any? = null): Cell<javax.swing.JRadioButton> {
    val button = javax.swing.JRadioButton(text)
    ButtonsGroup.building.lastOrNull()?.let {
      it.group.add(button)
      it.buttons.add(button to value)
    }
    return cell(button)
  }

  /** A text field for a whole number. */
  fun intTextField(): Cell<com.intellij.ui.components.JBTextField> =
    cell(com.intellij.ui.components.JBTextField().apply { columns = 6 })

  /** A text field for an int in the range: a value outside it (or no number) is a validation error. */
  fun intTextField(range: IntRange?, keyboardStep: Int? = null): Cell<com.intellij.ui.components.JBTextField> =
    intTextField().validationInfo { field ->
      val value = field.text.trim().toIntOrNull()
      when {
        value == null -> com.intellij.openapi.ui.ValidationInfo("Please enter a number", field)
        range != null && value !in range -> com.intellij.openapi.ui.ValidationInfo("Please enter a number from ${range.first} to ${range.last}", field)
        else -> null
      }
    }

  /** A link that opens the URL in the browser. */
  fun browserLink(text: String, url: String): Cell<JButton> = link(text) { com.intellij.ide.BrowserUtil.browse(url) }

  /** The row is shown while the predicate holds. */
  fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row {
    visible(predicate())
    predicate.addListener { visible(it) }
    return this
  }

  /** The row is enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row {
    enabled(predicate())
    predicate.addListener { enabled(it) }
    return this
  }

  /** A nested panel in the row. */
  fun panel(init: Panel.() -> Unit): Panel {
    val inner = JPanel(GridBagLayout())
    val nested = com.intellij.ui.dsl.builder.panel(init)
    inner.add(nested, GridBagConstraints().apply { fill = GridBagConstraints.BOTH; weightx = 1.0; weighty = 1.0 })
    cell(inner)
    return object : Panel by PanelImplFor(nested) {}
  }

  /** A text field for a path with a button that picks it in a file chooser (titled [browseDialogTitle]). */
  fun textFieldWithBrowseButton(browseDialogTitle: String? = null, project: com.intellij.openapi.project.Project? = null,
                                fileChooserDescriptor: com.intellij.openapi.fileChooser.FileChooserDescriptor? = null): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> {
    val field = com.intellij.openapi.ui.TextFieldWithBrowseButton()
    val descriptor = (fileChooserDescriptor ?: com.intellij.openapi.fileChooser.FileChooserDescriptorFactory.singleFile())
    field.addBrowseFolderListener(project, if (browseDialogTitle == null) descriptor else descriptor.withTitle(browseDialogTitle))
    return cell(field)
  }

  fun textFieldWithBrowseButton(fileChooserDescriptor: com.intellij.openapi.fileChooser.FileChooserDescriptor,
                                project: com.intellij.openapi.project.Project? = null): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
    textFieldWithBrowseButton(null, project, fileChooserDescriptor)

  /** The same, for a file of the project. */
  fun textFieldWithBrowseButton(ofProject: com.intellij.openapi.project.Project): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
    textFieldWithBrowseButton(null, ofProject, null)

  fun extendableTextField(): Cell<com.intellij.ui.components.fields.ExtendableTextField> = cell(com.intellij.ui.components.fields.ExtendableTextField())

  fun textField(): Cell<com.intellij.ui.components.JBTextField> = cell(com.intellij.ui.components.JBTextField())

  /** A text area in a scroll pane. */
  fun textArea(): Cell<com.intellij.ui.components.JBTextArea> = scrollCell(com.intellij.ui.components.JBTextArea())

  /** The component in a scroll pane; the cell's component is the component itself. */
  fun <T : JComponent> scrollCell(component: T): Cell<T> = ScrollCell(cell(com.intellij.ui.components.JBScrollPane(component)), component)

  fun checkBox(text: String): Cell<com.intellij.ui.components.JBCheckBox> = cell(com.intellij.ui.components.JBCheckBox(text))

  fun threeStateCheckBox(text: String): Cell<com.intellij.util.ui.ThreeStateCheckBox> = cell(com.intellij.util.ui.ThreeStateCheckBox(text))

  fun spinner(range: IntRange, step: Int = 1): Cell<javax.swing.JSpinner> =
    cell(javax.swing.JSpinner(javax.swing.SpinnerNumberModel(range.first, range.first, range.last, step)))

  fun <T> comboBox(items: Collection<T>, renderer: javax.swing.ListCellRenderer<in T>? = null): Cell<com.intellij.openapi.ui.ComboBox<T>> {
    val box = com.intellij.openapi.ui.ComboBox<T>()
    for (item in items) box.addItem(item)
    if (renderer != null) box.renderer = renderer
    return cell(box)
  }

  /** A combo box over the model. */
  fun <T> comboBox(model: javax.swing.ComboBoxModel<T>, renderer: javax.swing.ListCellRenderer<in T?>? = null): Cell<com.intellij.openapi.ui.ComboBox<T>> {
    val box = com.intellij.openapi.ui.ComboBox(model)
    if (renderer != null) box.renderer = renderer
    return cell(box)
  }

  /** A comment whose links call the action. */
  fun comment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: (HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    text(comment, maxLineLength, action).applyToComponent { putClientProperty(COMMENT_PROPERTY, this) }

  /** Grey text under the row's cells. */
  fun comment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Cell<JEditorPane> =
    text(comment, maxLineLength).applyToComponent {
      foreground = java.awt.Color.GRAY
      putClientProperty(COMMENT_PROPERTY, this)
    }

  /** Toggle buttons of the items, one selected at a time; the renderer gives each button its text. */
  fun <T> segmentedButton(items: Collection<T>, renderer: SegmentedButton.ItemPresentation.(T) -> Unit): SegmentedButton<T> =
    SegmentedButtonImpl(items, renderer, cell(JPanel(java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0))))

  /** A place whose component can be set (and replaced) later. */
  fun placeholder(): Placeholder {
    val holder = JPanel(java.awt.BorderLayout())
    val cell = cell(holder)
    return object : Placeholder {
      override var component: JComponent?
        get() = holder.components.firstOrNull() as JComponent?
        set(value) {
          holder.removeAll()
          if (value != null) holder.add(value, java.awt.BorderLayout.CENTER)
          holder.revalidate()
          holder.repaint()
        }

      override fun align(align: Align): Placeholder = also { cell.align(align) }

      override fun resizableColumn(): Placeholder = also { cell.resizableColumn() }
    }
  }

  /** How the row's cells line up with the rows around it. */
  fun layout(rowLayout: RowLayout): Row = this

  fun topGap(topGap: TopGap): Row = customize(UnscaledGapsY(when (topGap) { TopGap.NONE -> 0; TopGap.SMALL -> 6; TopGap.MEDIUM -> 12 }, 0))

  fun bottomGap(bottomGap: BottomGap): Row = customize(UnscaledGapsY(0, if (bottomGap == BottomGap.SMALL) 6 else 12))

  /** A help mark at the end of the row whose tooltip is the description. */
  fun contextHelp(description: String, title: String? = null): Row {
    cell(javax.swing.JLabel("?")).contextHelp(description, title)
    return this
  }

  /** The row is shown or hidden. */
  fun visible(isVisible: Boolean): Row

  fun enabled(isEnabled: Boolean): Row

  /** The row takes the spare height. */
  fun resizableRow(): Row

  /** Grey text of the row (here its last cell). */
  fun rowComment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Row {
    comment(comment, maxLineLength)
    return this
  }

  fun customize(customRowGaps: UnscaledGapsY): Row
}

interface Cell<out T : JComponent> {
  val component: T

  fun customize(customGaps: UnscaledGaps): Cell<T>

  fun applyToComponent(task: T.() -> Unit): Cell<T>

  fun focused(): Cell<T>

  fun align(align: Align): Cell<T>

  /** The cell takes the spare width. */
  fun resizableColumn(): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  /** Gives what [validation] finds wrong with the component, on DialogPanel.validateAll(). */
  fun validationInfo(validation: ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> {
    val c = component
    c.dialogPanel().registerValidator { ValidationInfoBuilder(c).validation(c) }
    return this
  }

  /** The component is enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Cell<T> {
    val c = component
    c.isEnabled = predicate()
    predicate.addListener { c.isEnabled = it }
    return this
  }

  /** The component is shown while the predicate holds. */
  fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Cell<T> {
    val c = component
    c.isVisible = predicate()
    predicate.addListener { c.isVisible = it }
    return this
  }

  fun visible(isVisible: Boolean): Cell<T> {
    component.isVisible = isVisible
    return this
  }

  fun enabled(isEnabled: Boolean): Cell<T> {
    component.isEnabled = isEnabled
    return this
  }

  fun font(font: java.awt.Font): Cell<T> {
    component.font = font
    return this
  }

  fun border(border: javax.swing.border.Border?): Cell<T> {
    component.border = border
    return this
  }

  /** Grey text under the component, shown while it is. */
  fun comment(comment: String?, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Cell<T> {
    if (comment == null) return this
    this.comment?.let {
      it.text = comment
      return this
    }
    val c = component
    val pane = JEditorPane("text/plain", comment).apply {
      isEditable = false
      isOpaque = false
      foreground = Color.GRAY
      isVisible = c.isVisible
      putClientProperty(COMMENT_PROPERTY, c)
      wrapAt(if (maxLineLength > 0) maxLineLength else comment.length)
    }
    c.putClientProperty(COMMENT_PANE_PROPERTY, pane)
    c.addComponentListener(object : java.awt.event.ComponentAdapter() {
      override fun componentShown(e: java.awt.event.ComponentEvent) {
        pane.isVisible = true
      }

      override fun componentHidden(e: java.awt.event.ComponentEvent) {
        pane.isVisible = false
      }
    })
    // Under the cell's component (or the scroll pane it is in), in the grid row kept free under each row.
    val placed = generateSequence<java.awt.Component>(c) { it.parent }.first { it.parent?.layout is GridBagLayout }
    placed.parent.add(pane, ((placed.parent.layout as GridBagLayout).getConstraints(placed)).apply {
      gridy += 1
      weightx = 0.0
      weighty = 0.0
      fill = GridBagConstraints.NONE
      anchor = GridBagConstraints.WEST
      insets = Insets(0, insets.left, 0, 0)
    })
    return this
  }

  /** The comment's text component, once [comment] gave one; setting its text changes the comment. */
  val comment: JEditorPane?
    get() = component.getClientProperty(COMMENT_PANE_PROPERTY) as? JEditorPane

  /** Gives what the validations find wrong with the component, on DialogPanel.validateAll(). */
  fun validation(vararg validations: com.intellij.openapi.ui.validation.DialogValidation.WithParameter<@UnsafeVariance T>): Cell<T> {
    val c = component
    for (validation in validations) {
      val check = validation.curry(c)
      c.dialogPanel().registerValidator { check.validate()?.let { info -> if (info.component == null) info.forComponent(c) else info } }
    }
    return this
  }

  /** A help text shown by the component's tooltip. */
  fun contextHelp(description: String, title: String? = null): Cell<T> {
    component.toolTipText = listOfNotNull(title, description).joinToString(": ")
    return this
  }

  /** Checks the component whenever its value changes and on DialogPanel.validateAll(). */
  fun validationOnInput(validation: ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> = validationInfo(validation)

  /** Checks the component when the panel is applied (and on DialogPanel.validateAll()). */
  fun validationOnApply(validation: ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> = validationInfo(validation)

  /** Runs the cell's validation whenever the requestor asks. */
  fun validationRequestor(validationRequestor: com.intellij.openapi.ui.validation.DialogValidationRequestor): Cell<T> {
    val c = component
    validationRequestor.subscribe(null) { c.dialogPanel().validateAll() }
    return this
  }

  /** Runs the cell's validation whenever the requestor made for its component asks. */
  fun validationRequestor(validationRequestor: com.intellij.openapi.ui.validation.DialogValidationRequestor.WithParameter<T>): Cell<T> =
    validationRequestor(validationRequestor(component))

  /** Runs the callback when the panel is applied. */
  fun onApply(callback: () -> Unit): Cell<T> {
    component.dialogPanel().registerBinding({ callback() }, {})
    return this
  }

  /** Runs the callback when the panel is reset. */
  fun onReset(callback: () -> Unit): Cell<T> {
    component.dialogPanel().registerBinding({}, { callback() })
    return this
  }

  /** Tells the panel whether the cell's value was changed. */
  fun onIsModified(callback: () -> Boolean): Cell<T> {
    component.dialogPanel().registerModifiedCheck { callback() }
    return this
  }

  /** Calls the listener when the component's value changes (text, selection, state). */
  fun onChanged(listener: (T) -> Unit): Cell<T> {
    val c = component
    when (c) {
      is javax.swing.text.JTextComponent -> c.document.addDocumentListener(object : javax.swing.event.DocumentListener {
        override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener(c)
        override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener(c)
        override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener(c)
      })
      is javax.swing.AbstractButton -> c.addItemListener { listener(c) }
      is javax.swing.JComboBox<*> -> c.addItemListener { listener(c) }
      is javax.swing.JSpinner -> c.addChangeListener { listener(c) }
    }
    return this
  }

  /** Binds the component's value to a property: read on reset, written on apply. */
  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    val c = component
    componentSet(c, prop.get())
    c.dialogPanel().registerBinding({ prop.set(componentGet(c)) }, { componentSet(c, prop.get()) })
    return this
  }

  /** A label above ([LabelPosition.TOP]) or in front of the component. */
  fun label(text: String, position: LabelPosition): Cell<T> {
    if (position == LabelPosition.LEFT) return label(text)
    val c = component
    c.putClientProperty(LABEL_ABOVE_PROPERTY, text)
    c.border = javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEmptyBorder(), text)
    return this
  }

  /** Puts a label in front of the component, in the same row. */
  fun label(text: String): Cell<T> {
    val c = component
    val row = c.parent
    val layout = row.layout as GridBagLayout
    val gbc = layout.getConstraints(c)
    row.add(JLabel(text).apply { labelFor = c }, (gbc.clone() as GridBagConstraints).apply { weightx = 0.0; fill = GridBagConstraints.NONE })
    layout.setConstraints(c, gbc.apply { gridx += 100 })
    return this
  }
}

/** Where a label goes relative to its component. */
enum class LabelPosition { LEFT, TOP }

/** How a row's cells line up with the rows around it. */
enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

enum class TopGap { NONE, SMALL, MEDIUM }

enum class BottomGap { SMALL, MEDIUM }

/** A place in a row whose component is set later. */
interface Placeholder {
  var component: JComponent?

  fun align(align: Align): Placeholder

  fun resizableColumn(): Placeholder
}

/** On a comment's text component: the component it is under (a row's comment: itself). */
internal const val COMMENT_PROPERTY = "dsl.comment"
internal const val COMMENT_PANE_PROPERTY = "dsl.comment.pane"
internal const val LABEL_ABOVE_PROPERTY = "dsl.labelAbove"
private const val FILLER_PROPERTY = "dsl.filler"

/** The column of a panel's filler: the cells' last column spans up to it. */
private const val FILLER_COLUMN = 1000

/** A cell of a component placed in a scroll pane: the scroll pane's cell is laid out, the component is worked on. */
private class ScrollCell<T : JComponent>(private val scroll: Cell<JComponent>, override val component: T) : Cell<T> {
  override fun customize(customGaps: UnscaledGaps): Cell<T> = also { scroll.customize(customGaps) }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  override fun focused(): Cell<T> = also { component.focusWhenShown() }

  override fun align(align: Align): Cell<T> = also { scroll.align(align) }

  override fun resizableColumn(): Cell<T> = also { scroll.resizableColumn() }

  override fun gap(rightGap: RightGap): Cell<T> = also { scroll.gap(rightGap) }
}

/** The pane's text is wrapped at that many characters (none, when not above 0). */
private fun JEditorPane.wrapAt(maxLineLength: Int) {
  if (maxLineLength <= 0) return
  val width = maxLineLength * getFontMetrics(font).charWidth('0')
  setSize(width, Short.MAX_VALUE.toInt())
  preferredSize = java.awt.Dimension(width, preferredSize.height)
}

/** The component asks for the focus when it is added to a shown window. */
private fun JComponent.focusWhenShown() {
  val component = this
  addAncestorListener(object : AncestorListener {
    override fun ancestorAdded(event: AncestorEvent) {
      component.requestFocusInWindow()
    }

    override fun ancestorRemoved(event: AncestorEvent) {}

    override fun ancestorMoved(event: AncestorEvent) {}
  })
}

/** A Panel that adds its rows to a panel made by [panel]. */
private class PanelImplFor(target: DialogPanel) : Panel by PanelImpl(target)

/** One component in a GridBagLayout container, whose constraints are set again whenever they change. */
private abstract class Placed(val container: JPanel, val comp: JComponent, val gbc: GridBagConstraints) {
  init {
    container.add(comp, gbc)
  }

  open fun update(change: GridBagConstraints.() -> Unit) {
    gbc.change()
    (container.layout as GridBagLayout).setConstraints(comp, gbc)
    container.revalidate()
  }
}

private class PanelImpl(val container: JPanel, private var spacing: SpacingConfiguration = DefaultSpacingConfiguration) : Panel {
  /** The rows so far: row N is the grid's row 2N, and the grid row under it holds its cells' comments. */
  private var rows = 0

  /** Takes the spare width right of the cells, so they sit on the left, until a cell takes it; the container's last child. */
  private val filler: JPanel = container.getClientProperty(FILLER_PROPERTY) as JPanel? ?: JPanel().apply {
    isOpaque = false
    container.add(this, GridBagConstraints().apply { gridx = FILLER_COLUMN; weightx = 1.0 })
    container.putClientProperty(FILLER_PROPERTY, this)
  }

  /** The gap above the next row (none above the first). */
  private fun nextGap(): Int = if (rows++ == 0) 0 else JBUI.scale(spacing.verticalGap)

  private fun nextRow(comp: JComponent): GridBagConstraints = GridBagConstraints().apply {
    gridx = 0
    gridy = 2 * rows
    gridwidth = GridBagConstraints.REMAINDER
    weightx = 1.0
    fill = GridBagConstraints.HORIZONTAL
    insets = Insets(nextGap(), 0, 0, 0)
  }

  /** Keeps the filler after the cells, so the container's children are the cells in their order. */
  fun added() {
    container.setComponentZOrder(filler, container.componentCount - 1)
  }

  /** A cell took the spare width. */
  fun takesWidth() {
    (container.layout as GridBagLayout).setConstraints(filler, GridBagConstraints().apply { gridx = FILLER_COLUMN; weightx = 0.0 })
  }

  override fun row(init: Row.() -> Unit): Row {
    val gridy = 2 * rows
    val row = RowImpl(this, gridy, nextGap())
    row.init()
    return row
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val inner = JPanel(GridBagLayout()).apply { isOpaque = false }
    val nested = NestedPanel(container, inner, nextRow(inner))
    added()
    nested.init()
    return nested
  }

  override fun onApply(callback: () -> Unit): Panel {
    container.dialogPanel().registerBinding({ callback() }, {})
    return this
  }

  override fun customize(customGaps: UnscaledGaps): Panel = this

  override fun customizeSpacingConfiguration(spacingConfiguration: SpacingConfiguration, init: Panel.() -> Unit) {
    val old = spacing
    spacing = spacingConfiguration
    try {
      init()
    }
    finally {
      spacing = old
    }
  }

  private inner class NestedPanel(container: JPanel, inner: JPanel, gbc: GridBagConstraints) : Placed(container, inner, gbc), Panel {
    private val delegate = PanelImpl(inner, spacing)

    override fun row(init: Row.() -> Unit): Row = delegate.row(init)

    override fun panel(init: Panel.() -> Unit): Panel = delegate.panel(init)

    override fun customize(customGaps: UnscaledGaps): Panel {
      update {
        insets = Insets(insets.top + JBUI.scale(customGaps.top), JBUI.scale(customGaps.left), JBUI.scale(customGaps.bottom),
                        JBUI.scale(customGaps.right))
      }
      return this
    }

    override fun customizeSpacingConfiguration(spacingConfiguration: SpacingConfiguration, init: Panel.() -> Unit) =
      delegate.customizeSpacingConfiguration(spacingConfiguration, init)

    override fun holder(): JComponent = comp
  }
}

/**
 * A row's cells are the panel's children, in the panel's grid (one row of it, in consecutive columns from the first; the
 * last spans the rest), so that the columns of the rows line up and callers find a row's label and control side by side.
 */
private class RowImpl(val panel: PanelImpl, val gridy: Int, var top: Int) : Row {
  var bottom = 0
  var resizable = false
  var shown = true
  val cells = mutableListOf<CellImpl<*>>()

  override fun <T : JComponent> cell(component: T): Cell<T> {
    cells.lastOrNull()?.update { gridwidth = 1 }
    val cell = CellImpl(this, component, GridBagConstraints().apply {
      gridx = cells.size
      gridy = this@RowImpl.gridy
      gridwidth = GridBagConstraints.REMAINDER
      anchor = GridBagConstraints.WEST
      if (resizable) weighty = 1.0
    })
    cells += cell
    if (!shown) cell.showIfBoth()
    panel.added()
    return cell
  }

  override fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  override fun text(text: String, maxLineLength: Int, action: ((HyperlinkEvent) -> Unit)?): Cell<JEditorPane> {
    val pane = JEditorPane("text/html", text).apply {
      isEditable = false
      isOpaque = false
      putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true)
      if (action != null) addHyperlinkListener { action(it) }
      wrapAt(maxLineLength)
    }
    return cell(pane)
  }

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  override fun link(text: String, action: (ActionEvent) -> Unit): Cell<com.intellij.ui.components.ActionLink> =
    cell(com.intellij.ui.components.ActionLink(text).apply {
      isBorderPainted = false
      isContentAreaFilled = false
      foreground = Color(0x2F, 0x65, 0xCA)
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addActionListener { action(it) }
    })

  override fun resizableRow(): Row {
    resizable = true
    for (cell in cells) cell.update { weighty = 1.0 }
    return this
  }

  override fun visible(isVisible: Boolean): Row {
    shown = isVisible
    for (cell in cells) cell.showIfBoth()
    return this
  }

  override fun enabled(isEnabled: Boolean): Row {
    for (cell in cells) cell.component.isEnabled = isEnabled
    return this
  }

  override fun customize(customRowGaps: UnscaledGapsY): Row {
    top = JBUI.scale(customRowGaps.top)
    bottom = JBUI.scale(customRowGaps.bottom)
    for (cell in cells) cell.update {}
    return this
  }
}

private class CellImpl<T : JComponent>(val row: RowImpl, override val component: T, gbc: GridBagConstraints)
  : Placed(row.panel.container, component, gbc), Cell<T> {
  /** The cell's own gaps; the row's gaps above and below are added to them. */
  private var own = Insets(0, 0, 0, 0)
  private var shown = true

  init {
    update {}
  }

  override fun update(change: GridBagConstraints.() -> Unit) = super.update {
    change()
    insets = Insets(row.top + own.top, own.left, row.bottom + own.bottom, own.right)
  }

  private fun takesWidth() = row.panel.takesWidth()

  /** The component is shown while both the row and the cell are. */
  fun showIfBoth() {
    component.isVisible = shown && row.shown
  }

  override fun visible(isVisible: Boolean): Cell<T> {
    shown = isVisible
    showIfBoth()
    return this
  }

  override fun visibleIf(predicate: com.intellij.ui.layout.ComponentPredicate): Cell<T> {
    visible(predicate())
    predicate.addListener { visible(it) }
    return this
  }

  override fun customize(customGaps: UnscaledGaps): Cell<T> {
    own = Insets(JBUI.scale(customGaps.top), JBUI.scale(customGaps.left), JBUI.scale(customGaps.bottom), JBUI.scale(customGaps.right))
    update {}
    return this
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  override fun focused(): Cell<T> {
    component.focusWhenShown()
    return this
  }

  override fun align(align: Align): Cell<T> {
    if (align is AlignY) {
      update {
        anchor = when (align) {
          AlignY.TOP -> GridBagConstraints.NORTHWEST
          AlignY.BOTTOM -> GridBagConstraints.SOUTHWEST
          else -> anchor
        }
        if (align == AlignY.FILL) fill = if (fill == GridBagConstraints.HORIZONTAL) GridBagConstraints.BOTH else GridBagConstraints.VERTICAL
      }
      return this
    }
    if (align == Align.FILL) {
      takesWidth()
      update {
        weightx = 1.0
        fill = GridBagConstraints.BOTH
      }
      return this
    }
    takesWidth()
    update {
      weightx = 1.0
      anchor = when (align) {
        AlignX.CENTER -> GridBagConstraints.CENTER
        AlignX.RIGHT -> GridBagConstraints.EAST
        else -> GridBagConstraints.WEST
      }
      if (align == AlignX.FILL) fill = GridBagConstraints.HORIZONTAL
    }
    return this
  }

  override fun resizableColumn(): Cell<T> {
    takesWidth()
    update { weightx = 1.0 }
    return this
  }

  override fun gap(rightGap: RightGap): Cell<T> {
    own = Insets(own.top, own.left, own.bottom, JBUI.scale(if (rightGap == RightGap.COLUMNS) 16 else 6))
    update {}
    return this
  }
}
