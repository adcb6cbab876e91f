/*
 * Implements a color drop-down inside a data source settings text field, together with top-level
 * helpers that build its popup model. The helpers turn a selected color id into PickerPopupOption
 * entries with separator flags, the option to preselect, and an extra legacy entry for an id that
 * matches no option. DatabaseColorFieldExtension maps that model to displayable ColorOption rows
 * and keeps the working id in selectedColorId. reset loads the id from DatabaseColorManager, popup
 * or chooser picks change it and report through the activity provider, isModified compares it
 * case-insensitively, and apply writes it back and publishes a color change. Every change must
 * drop the cached field icon, which is a color swatch or a text label followed by a chevron.
 */
package com.intellij.database.dataSource

import com.intellij.database.explorer.ColorBunches
import com.intellij.database.explorer.ColorSelectionAutoItem
import com.intellij.database.explorer.ColorSelectionCustomItem
import com.intellij.database.explorer.ColorSelectionDesignedItem
import com.intellij.database.explorer.ColorSelectionItem
import com.intellij.database.explorer.ColorSelectionItems
import com.intellij.database.explorer.ColorSelectionNoColorItem
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorHexUtil
import com.intellij.ui.FileColorManager

import java.awt.Color

import org.jetbrains.annotations.ApiStatus
import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.fixHexColorSharp
import com.intellij.database.explorer.ColorHueChooserDialog
import com.intellij.database.explorer.icons.DvNiceForderIconsProducer
import com.intellij.database.model.RawDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.database.view.DatabaseColorManager
import com.intellij.icons.AllIcons
import com.intellij.ide.ui.laf.darcula.ui.TextFieldWithPopupHandlerUI
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColorChooserService
import com.intellij.ui.ColorUtil
import com.intellij.ui.Gray
import com.intellij.ui.UserActivityProviderComponent
import com.intellij.ui.UserActivityWatcher
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.listCellRenderer.listCellRenderer
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.RenderingHints
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractAction
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.UIManager

/**
 * Option id of the custom entry; applySelection ignores it because that entry opens a chooser
 * instead.
 */
@ApiStatus.Internal
const val CUSTOM_ID: String = "custom"

/**
 * Selection state for the automatic choice; the helpers below compare against it by equality.
 */
internal const val AUTO_COLOR_MARKER: String = ""

@ApiStatus.Internal
fun resolveSelectedOptionTargetId(selectedColorId: String): String {
  return when {
    selectedColorId == AUTO_COLOR_MARKER -> "-"
    selectedColorId == "no_color" -> "-"
    selectedColorId == "-" -> "-"
    isHueOrHexCustomColor(selectedColorId) -> CUSTOM_ID
    else -> toVersionIndependentColorId(selectedColorId)
  }
}

/**
 * Inverse of resolveSelectedOptionTargetId: turns a chosen option back into the id to store. The
 * auto and "no_color" options both store AUTO_COLOR_MARKER, "-" stays "-", and any other option
 * stores its colorId, or AUTO_COLOR_MARKER when that is null.
 */
@ApiStatus.Internal
fun resolveStateForSelection(optionId: String, optionColorId: String?): PickerSelectionState {
  return when (optionId) {
    "" -> PickerSelectionState(AUTO_COLOR_MARKER)
    "-" -> PickerSelectionState("-")
    "no_color" -> PickerSelectionState(AUTO_COLOR_MARKER)
    else -> PickerSelectionState(optionColorId ?: AUTO_COLOR_MARKER)
  }
}

/**
 * Lowercasing makes ids compare case-insensitively, so "Blue" and "blue" count as the same option.
 */
fun toVersionIndependentColorId(id: String): String = StringUtil.toLowerCase(id)

/**
 * Produces the list of colors shown in the color picker popup.
 *
 * Only items that are visible or match the current selection are listed.
 * A selected color that matches none of the listed options is appended as a last, legacy entry.
 */
@ApiStatus.Internal
fun buildPickerPopupModel(selectedColorId: String, project: Project? = null, selectionItems: List<ColorSelectionItem> = ColorSelectionItems.allSelectionItems): PickerPopupModel {
  // Project-bound pickers use the legacy model unless the new settings UI is enabled.
  if (project != null && !DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) {
    // Returns the legacy model as is, skipping the filtering, separators and orphan entry built
    // below.
    return buildLegacyPickerPopupModel(selectedColorId, project)
  }

  // True when the next option should draw a separator above it. It is set after the auto and
  // no-color entries and cleared after a designed color. So for the order Auto, NoColor, A, B,
  // Custom, separators appear above NoColor, A and Custom, but not above Auto or B.
  var isNextRealColor = false
  val filtered = buildList {
    for (selectionItem in selectionItems) {
      // An item is dropped only when it is hidden and is also not the current selection, so a
      // hidden but selected color still appears.
      if (!selectionItem.isVisible(true) && !selectionItem.isActual(selectedColorId, true)) continue
      when (selectionItem) {
        is ColorSelectionAutoItem -> {
          add(PickerPopupOption(PickerPopupOptionKind.AUTO, "", "", false))
          isNextRealColor = true
        }
        is ColorSelectionNoColorItem -> {
          add(PickerPopupOption(PickerPopupOptionKind.NO_COLOR, "-", "-", isNextRealColor))
          isNextRealColor = true
        }
        is ColorSelectionCustomItem -> add(PickerPopupOption(PickerPopupOptionKind.CUSTOM, CUSTOM_ID, activeCustomColorId(selectedColorId), true))
        is ColorSelectionDesignedItem -> {
          add(PickerPopupOption(PickerPopupOptionKind.DESIGNED, selectionItem.colorId, selectionItem.colorId, isNextRealColor))
          isNextRealColor = false
        }
      }
    }
  }
  // Ids of the listed options, used to tell whether the selection already has an entry.
  val optionIds = filtered.map { it.id }.toHashSet()

  // Surface the orphan as an extra entry so the current selection stays visible in the picker.
  val orphan = legacyOrphanColorId(selectedColorId, optionIds)
  // The legacy entry's id is lowercased so that resolveSelectedOptionTargetId finds it below,
  // while its colorId keeps the original case.
  val options = if (orphan == null) filtered else filtered + PickerPopupOption(PickerPopupOptionKind.LEGACY, toVersionIndependentColorId(orphan), orphan, true)

  // The preselected id is null when no option matches the selection's target id, for example "-"
  // when the no-color item was filtered out.
  return PickerPopupModel(options, options.find { it.id == resolveSelectedOptionTargetId(selectedColorId) }?.id)
}

@ApiStatus.Internal
fun activeCustomColorId(selectedColorId: String): String? = selectedColorId.takeIf(::isHueOrHexCustomColor)

/**
 * Only the first character decides: "@…" is a hue color, "#…" is a hex color.
 */
fun isHueOrHexCustomColor(colorId: String): Boolean {
  return colorId.startsWith('@') || colorId.startsWith('#')
}

/**
 * Returns the selected color id when it should be shown as an extra legacy picker entry:
 * a non-blank id that is neither the automatic marker [AUTO_COLOR_MARKER], the no-color id,
 * nor a custom hue `@...` / hex `#...` color, and that has no matching option.
 * Returns `null` when no extra entry is needed.
 */
@ApiStatus.Internal
fun legacyOrphanColorId(selectedColorId: String, presentOptionIds: Set<String>): String? {
  return when {
    selectedColorId == AUTO_COLOR_MARKER -> null
    selectedColorId.isBlank() -> null
    selectedColorId == "-" -> null
    isHueOrHexCustomColor(selectedColorId) -> null
    presentOptionIds.contains(toVersionIndependentColorId(selectedColorId)) -> null
    else -> selectedColorId
  }
}

/**
 * Resolves an id to a color by trying, in order, a ColorBunches background, the project's
 * FileColorManager and hex parsing. A null id, an id none of them resolves, or an exception while
 * parsing all yield null.
 */
internal fun getColor(colorID: String?, project: Project): Color? {
  if (colorID == null) return null
  ColorBunches.getBunch(colorID)?.let {
    return it.backgroundColor
  }

  FileColorManager.getInstance(project).getColor(colorID)
    ?.let { return it }

  return try {
     ColorHexUtil.fromHexOrNull(colorID)
  } catch (e: Exception) {
    null
  }
}

/**
 * Drop-down rendering option for selecting object colors in the data source properties dialog.
 */
class DatabaseColorFieldExtension(
  private val project: Project,
  private val textField: ExtendableTextField
) {
  /**
   * Working color id edited by the picker. Only apply persists it, and isModified compares it with
   * the stored value.
   */
  private var selectedColorId: String = ""
  /**
   * Set by reset. apply does nothing until reset has supplied a configurable.
   */
  private var lastConfigurable: AbstractDataSourceConfigurable<*, *>? = null
  /**
   * Set when a left press on the icon already opened the popup, so the click action that follows
   * does not open a second one.
   */
  private var popupOpenedByMouseDown = false
  /**
   * Reports picker changes through stateChanged so the form notices user edits.
   */
  private val activityProvider = UserActivityWatcher.UserActivityProvider()
  /**
   * Lazily built field icon. It is cleared by refreshExtensionIcons whenever selectedColorId
   * changes, otherwise a stale swatch would remain.
   */
  private var cachedIcon: Icon? = null

  /**
   * "no_color", "-" and an empty id all count as no color and show the text label instead of a
   * swatch.
   */
  private fun isNoColorState(): Boolean =
    selectedColorId.isEmpty() || selectedColorId == "no_color" || selectedColorId == "-"

  private fun invalidateIconCache() {
    cachedIcon = null
  }

  private fun buildIcon(): Icon = if (!isNoColorState()) {
    PaddedIconWithChevron(getIconForColor(selectedColorId))
  }
  else {
    val label = DatabaseBundle.message("data.source.settings.color.dropdown.label")
    PaddedTextWithChevron(label, textField)
  }

  private val extension = object : ExtendableTextComponent.Extension {
    // Builds the icon on first request and reuses it until the cache is invalidated; the hover
    // flag does not affect it.
    override fun getIcon(hovered: Boolean) = cachedIcon ?: buildIcon().also { cachedIcon = it }

    override fun getIconGap() = 0

    override fun isIconBeforeText() = false

    // Without a color the tooltip says so. Otherwise it includes the display name, falling back to
    // the generic tooltip when no name can be found.
    override fun getTooltip(): String {
      if (isNoColorState()) return DatabaseBundle.message("data.source.settings.color.dropdown.tooltip.no.color")
      val value = currentColorDisplayName()
      return if (value.isNullOrEmpty()) {
        DatabaseBundle.message("data.source.settings.color.dropdown.tooltip")
      }
      else {
        DatabaseBundle.message("data.source.settings.color.dropdown.tooltip.with.value", value)
      }
    }

    // Consumes the flag on every click, so only a click not preceded by an opening press shows the
    // popup.
    override fun getActionOnClick() = Runnable {
      if (!popupOpenedByMouseDown) {
        showColorPopup()
      }
      popupOpenedByMouseDown = false
    }
  }

  private val mouseDownListener = object : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        // Icon bounds are only available from this UI class; with another UI, or if
        // getExtensionIconBounds rejects the extension, the press is ignored.
        val ui = textField.ui as? TextFieldWithPopupHandlerUI ?: return
        val bounds = try {
          ui.getExtensionIconBounds(extension)
        }
        catch (_: IllegalArgumentException) {
          return
        }
        if (bounds.contains(e.point)) {
          popupOpenedByMouseDown = true
          showColorPopup()
        }
      }
    }
  }

  init {
    textField.addExtension(extension)
    textField.addMouseListener(mouseDownListener)
    // Exposes activityProvider under the UserActivityProviderComponent key, so its stateChanged
    // calls reach whatever watches this field for edits.
    textField.putClientProperty(UserActivityProviderComponent::class.java, activityProvider)
    textField.accessibleContext?.accessibleDescription = DatabaseBundle.message("data.source.settings.color.dropdown.tooltip")
    bindOpenPopupShortcut()
  }

  /**
   * Down and Alt+Down open the popup while the field has focus, giving keyboard access to the
   * picker.
   */
  private fun bindOpenPopupShortcut() {
    val openPopupAction = object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        showColorPopup()
      }
    }
    val actionKey = "DatabaseColorFieldExtension.openColorPopup"
    textField.actionMap.put(actionKey, openPopupAction)
    val inputMap = textField.getInputMap(JComponent.WHEN_FOCUSED)
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), actionKey)
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK), actionKey)
  }

  fun reset(source: RawDataSource, configurable: AbstractDataSourceConfigurable<*, *>) {
    lastConfigurable = configurable
    // A data source with no declared color starts with an empty id, which counts as the no-color
    // state.
    selectedColorId = DatabaseColorManager.getDeclaredColorId(project, source) ?: ""
    refreshExtensionIcons()
  }

  /**
   * Resolves the data source wrapper through the configurable saved by reset.
   */
  fun apply(source: RawDataSource) {
    val configurable = lastConfigurable ?: return
    val dataSource = getElement(source, configurable)
    // "no_color" is stored as an empty id, and the result is passed through fixHexColorSharp
    // before saving.
    val colorId = if (selectedColorId == "no_color") "" else selectedColorId
    val normalizedColorId = fixHexColorSharp(colorId)
    // Application-scoped data sources use the global setter; every other storage scope uses
    // setColorId.
    if (source.storageScope != DataSourceStorageScope.DSSS_APPLICATION) {
      DatabaseColorManager.setColorId(dataSource, normalizedColorId, false, false)
    }
    else {
      DatabaseColorManager.setColorIdForGlobalDataSource(dataSource, normalizedColorId, false)
    }

    // Published on the application bus after either write, so color listeners refresh.
    ApplicationManager.getApplication().messageBus.syncPublisher(DatabaseColorManager.COLOR_CHANGE_TOPIC).onChanged()
  }

  fun isModified(source: RawDataSource): Boolean {
    val currentColorId = DatabaseColorManager.getDeclaredColorId(project, source) ?: ""
    // Case-insensitive, so changing "Blue" to "blue" is not a modification; a missing declared id
    // compares as empty.
    return toVersionIndependentColorId(currentColorId) != toVersionIndependentColorId(selectedColorId)
  }

  /**
   * With the new settings UI it tries, in order, the icon of a designed item whose id matches
   * ignoring case, a circle icon and the legacy file color icon. Without the new UI only the
   * legacy icon is tried. If every lookup gives null, the no-color circle is shown.
   */
  private fun getIconForColor(colorId: String): Icon = when {
    DatabaseExplorerFlags.useNewSettingsUiForAllObjects() -> {
      ColorSelectionItems.allSelectionItems.firstOrNull { it is ColorSelectionDesignedItem && it.colorId.equals(colorId, true) }?.getIcon(colorId)
      ?: DvNiceForderIconsProducer.getCircleIcon(colorId)
      ?: legacyFileColorIcon(project, colorId)
    }
    else -> legacyFileColorIcon(project, colorId)
  } ?: DvNiceForderIconsProducer.getNoColorCircleIcon()

  private fun showColorPopup() {
    val popupModel = buildPickerPopupModel(selectedColorId, project)
    val options = buildOptions(popupModel)
    // Preselects the row whose id equals the model's selected id, if any.
    val selectedOption = popupModel.selectedOptionId?.let { selectedId -> options.firstOrNull { it.id == selectedId } }
    val builder = JBPopupFactory.getInstance()
      .createPopupChooserBuilder(options)
      .also { if (selectedOption != null) it.setSelectedValue(selectedOption, true) }
      .setRenderer(listCellRenderer {
        val option = value
        if (option.hasSeparatorAbove) {
          separator {}
        }
        option.icon?.let {
          icon(it)
        }
        text(option.name)
        option.secondaryText?.let {
          // The suffix is painted transparent when index is negative and in the gray foreground
          // otherwise.
          val grayed = index >= 0
          text(" $it") {
            foreground = if (grayed) greyForeground else Gray.TRANSPARENT
          }
        }
      })
      .setItemChosenCallback { option ->
        option.actionOnSelection?.invoke() ?: applySelection(option)
      }
      .setNamerForFiltering { it.name }
      .setMovable(false)
      .setRequestFocus(true)
      .createPopup()
    val popup = builder
    val popupWidth = popup.content.preferredSize.width
    // Right-aligns the popup under the field. For a field 300 wide and a popup 200 wide, x is 100;
    // a popup 400 wide is clamped to x 0, which aligns it with the left edge.
    val extendedPopupX = (textField.width - popupWidth).coerceAtLeast(0)
    popup.show(RelativePoint(textField, Point(extendedPopupX, textField.height)))
  }

  /**
   * Hue and hex colors are named "custom", with the hue appended when it can be derived. Legacy
   * custom colors use their own name, and other ids try the legacy file color name and then, under
   * the new UI only, the designed color name.
   */
  private fun currentColorDisplayName(): String? = when {
    isNoColorState() -> null
    isHueOrHexCustomColor(selectedColorId) -> {
      val baseName = DatabaseBundle.message("color.name.custom")
      val hue = customColorHue(selectedColorId)
      if (hue != null) "$baseName (hue: $hue)" else baseName
    }
    isLegacyCustomColor(selectedColorId) -> legacyCustomColorDisplayName(selectedColorId)
    else -> legacyFileColorName(project, selectedColorId)
            ?: if (DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) DatabaseColorManager.findDisplayNameOfColor(selectedColorId) else null
  }

  private fun customColorHue(colorId: String): Int? =
    if (colorId.startsWith('@')) {
      colorId.substring(1).toIntOrNull()
    }
    else {
      getColor(colorId, project)?.let { color ->
        val hue = java.awt.Color.RGBtoHSB(color.red, color.green, color.blue, null)[0]
        (hue * 360).toInt()
      }
    }

  private fun applySelection(option: ColorOption) {
    // The custom entry is handled by openCustomColorChooser through actionOnSelection, so choosing
    // it here must not overwrite the selection.
    if (option.id == "custom") {
      return
    }
    selectedColorId = resolveStateForSelection(option.id, option.colorId).selectedColorId
    refreshExtensionIcons()
    activityProvider.stateChanged(this)
  }

  private fun openCustomColorChooser() {
    // The chooser starts from the current color only when one is set.
    val initialColorId = selectedColorId.takeIf { !isNoColorState() }
    // There are three paths: the legacy chooser when the new UI is off, the hue dialog when custom
    // hues are allowed, and otherwise a color popup whose result becomes "#" plus uppercase hex,
    // for example "#FF0000".
    if (!DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) {
      openLegacyCustomColorChooser(project, textField, initialColorId) { newColorId -> applyCustomColor(newColorId) }
      return
    }

    if (DatabaseExplorerFlags.allowCustomHueColors()) {
      ColorHueChooserDialog.showDialogAndSelectColor(project, initialColorId, true, { newColorId -> applyCustomColor(newColorId) }, {})
    }
    else {
      val color = initialColorId?.let { getColor(it, project) }
      ColorChooserService.instance.showPopup(project, color, { newColor, _ ->
        applyCustomColor(newColor?.let { "#" + ColorUtil.toHex(it).uppercase() })
      }, RelativePoint(textField, Point(0, textField.height)))
    }
  }

  /**
   * A null id from a cancelled chooser leaves the selection untouched.
   */
  private fun applyCustomColor(newColorId: String?) {
    if (newColorId == null) {
      return
    }
    selectedColorId = newColorId
    refreshExtensionIcons()
    activityProvider.stateChanged(this)
  }

  /**
   * Turns model options into rows with a display name and icon. Designed, legacy and file-color
   * kinds require a non-null colorId, and checkNotNull throws if one is missing.
   */
  private fun buildOptions(popupModel: PickerPopupModel): List<ColorOption> = popupModel.options.map { option ->
    when (option.kind) {
      PickerPopupOptionKind.AUTO -> ColorOption(
        id = option.id,
        colorId = option.colorId,
        name = ColorSelectionAutoItem.displayName(),
        icon = null,
        hasSeparatorAbove = option.hasSeparatorAbove,
      )
      PickerPopupOptionKind.NO_COLOR -> ColorOption(
        id = option.id,
        colorId = option.colorId,
        name = ColorSelectionNoColorItem.displayName(),
        icon = DvNiceForderIconsProducer.getNoColorCircleIcon(),
        hasSeparatorAbove = option.hasSeparatorAbove,
      )
      PickerPopupOptionKind.CUSTOM -> ColorOption(
        id = option.id,
        colorId = option.colorId,
        name = DatabaseBundle.message("color.name.custom"),
        icon = ColorSelectionCustomItem.getIcon(option.colorId),
        hasSeparatorAbove = option.hasSeparatorAbove,
        actionOnSelection = ::openCustomColorChooser,
      )
      PickerPopupOptionKind.DESIGNED -> {
        val colorId = checkNotNull(option.colorId)
        ColorOption(
          id = option.id,
          colorId = colorId,
          name = DatabaseColorManager.findDisplayNameOfColor(colorId),
          icon = getIconForColor(colorId),
          hasSeparatorAbove = option.hasSeparatorAbove,
        )
      }
      PickerPopupOptionKind.LEGACY -> {
        val colorId = checkNotNull(option.colorId)
        ColorOption(
          id = option.id,
          colorId = colorId,
          name = DatabaseBundle.message("data.source.settings.color.dropdown.legacy", colorId),
          icon = getIconForColor(colorId),
          hasSeparatorAbove = option.hasSeparatorAbove,
        )
      }
      PickerPopupOptionKind.FILE_COLOR -> {
        val colorId = checkNotNull(option.colorId)
        ColorOption(
          id = option.id,
          colorId = colorId,
          name = legacyFileColorName(project, colorId) ?: colorId,
          icon = legacyFileColorIcon(project, colorId),
          hasSeparatorAbove = option.hasSeparatorAbove,
        )
      }
    }
  }

  /**
   * Popup row: id matches the model option and is compared against selectedOptionId, colorId is
   * what gets stored, and actionOnSelection, when present, replaces applySelection.
   */
  private data class ColorOption(
    val id: String,
    val colorId: String?,
    val name: String,
    val icon: Icon?,
    val secondaryText: String? = null,
    val hasSeparatorAbove: Boolean = false,
    val actionOnSelection: (() -> Unit)? = null,
  )

  /**
   * Re-installing the field's own extension list makes it ask the extension for its icon again,
   * and the cleared cache means that icon is rebuilt.
   */
  private fun refreshExtensionIcons() {
    invalidateIconCache()
    textField.setExtensions(textField.getExtensions())
  }

  private fun getElement(dataSource: RawDataSource, configurable: AbstractDataSourceConfigurable<*, *>): DbDataSource {
    return (DbPsiFacade.getInstance(project) as DbPsiFacadeImpl).createDataSourceWrapperElement(dataSource, configurable.manager)
  }

  /**
   * Combines the contrast chevron icon (from [UIManager] `ComboBoxButton.arrowIcon` or [AllIcons.General.ArrowDown]) with a color icon.
   */
  private class PaddedIconWithChevron(private val colorIcon: Icon) : Icon {
    /**
     * The paddings are scaled once at construction, while the gap is a getter and is rescaled on
     * each access.
     */
    private val hPadding = JBUI.scale(4)
    private val vPadding = JBUI.scale(2)
    private val contentToChevronGap get() = JBUI.scale(2)

    private fun getChevronIcon(): Icon {
      val base = UIManager.getIcon("ComboBoxButton.arrowIcon") ?: AllIcons.General.ArrowDown
      return IconUtil.colorize(base, NamedColorUtil.getInactiveTextColor())
    }

    private fun getContentWidth(): Int = colorIcon.iconWidth

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      val iconX = x + hPadding
      // Centers vertically: in a 20-pixel-high icon, a 12-pixel swatch is drawn 4 pixels down.
      val iconY = y + (iconHeight - colorIcon.iconHeight) / 2
      colorIcon.paintIcon(c, g, iconX, iconY)

      val chevron = getChevronIcon()
      val chevronX = x + hPadding + getContentWidth() + contentToChevronGap
      val chevronY = y + (iconHeight - chevron.iconHeight) / 2
      chevron.paintIcon(c, g, chevronX, chevronY)
    }

    override fun getIconWidth(): Int {
      val chevron = getChevronIcon()
      // Padding on both sides around the swatch, gap and chevron. At scale 1, a 12-wide swatch and
      // 8-wide chevron give 4 + 12 + 2 + 8 + 4 = 30.
      return hPadding + getContentWidth() + contentToChevronGap + chevron.iconWidth + hPadding
    }

    /**
     * A 16-pixel content row plus vertical padding on both sides: 20 at scale 1.
     */
    override fun getIconHeight(): Int = JBUI.scale(16) + vPadding * 2
  }

  /**
   * Renders text centered in the content area plus a contrast chevron.
   */
  private class PaddedTextWithChevron(private val text: String, private val fontSource: JComponent) : Icon {
    private val hPadding = JBUI.scale(4)
    private val vPadding = JBUI.scale(2)
    private val contentToChevronGap get() = JBUI.scale(2)
    private val textMargin get() = JBUI.scale(2)
    private val minTextWidth get() = JBUI.scale(28)

    private fun getChevronIcon(): Icon {
      val base = UIManager.getIcon("ComboBoxButton.arrowIcon") ?: AllIcons.General.ArrowDown
      return IconUtil.colorize(base, NamedColorUtil.getInactiveTextColor())
    }

    private fun getContentWidth(): Int {
      val fm = fontSource.getFontMetrics(fontSource.font)
      // Never narrower than minTextWidth. A 10-pixel string plus 2 × 2 margin gives 14, so 28 is
      // used.
      return maxOf(fm.stringWidth(text) + 2 * textMargin, minTextWidth)
    }

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      // Paints on a copy, so the rendering hint and color do not leak to the caller's Graphics;
      // the copy is disposed in finally.
      val g2d = g.create() as Graphics2D
      try {
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        val fm = g2d.fontMetrics
        val textW = fm.stringWidth(text)
        val contentW = getContentWidth()
        // Centers the text within the content width: 30-pixel text in a 40-pixel area starts 5
        // pixels in.
        val textX = x + hPadding + (contentW - textW) / 2
        // Baseline that centers the glyphs: with height 20, ascent 12 and descent 3, (20 + 12 − 3)
        // / 2 gives 14.
        val textY = y + (iconHeight + fm.ascent - fm.descent) / 2
        g2d.color = NamedColorUtil.getInactiveTextColor()
        g2d.drawString(text, textX, textY)

        val chevron = getChevronIcon()
        val chevronX = x + hPadding + contentW + contentToChevronGap
        val chevronY = y + (iconHeight - chevron.iconHeight) / 2
        chevron.paintIcon(c, g2d, chevronX, chevronY)
      }
      finally {
        g2d.dispose()
      }
    }

    override fun getIconWidth(): Int {
      val chevron = getChevronIcon()
      return hPadding + getContentWidth() + contentToChevronGap + chevron.iconWidth + hPadding
    }

    override fun getIconHeight(): Int = JBUI.scale(16) + vPadding * 2
  }
}
