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

@ApiStatus.Internal
const val CUSTOM_ID: String = "custom"

internal const val AUTO_COLOR_MARKER: String = ""

@ApiStatus.Internal
fun resolveSelectedOptionTargetId(selectedColorId: String): String {
  return when {
    // The automatic marker, "no_color" and "-" all select the same "-" option.
    selectedColorId == AUTO_COLOR_MARKER -> "-"
    selectedColorId == "no_color" -> "-"
    selectedColorId == "-" -> "-"
    // Every "@" hue or "#" hex color maps to the single custom option.
    isHueOrHexCustomColor(selectedColorId) -> CUSTOM_ID
    else -> toVersionIndependentColorId(selectedColorId)
  }
}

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
 * Lowercases ids so that "Red" and "red" match the same option.
 */
fun toVersionIndependentColorId(id: String): String = StringUtil.toLowerCase(id)

/**
 * Produces the list of colors shown in the color picker popup.
 *
 * Only items that are visible or match the current selection are listed.
 * A selected color that matches none of the listed options is appended as a last, legacy entry.
 */
@ApiStatus.Internal
fun buildPickerPopupModel(selectedColorId: String, project: Project? = null, selectionItems: List<ColorSelectionItem> = ColorSelectionItems.getAllSelectionItems()): PickerPopupModel {
  // Project-bound pickers use the legacy model unless the new settings UI is enabled.
  if (project != null && !DatabaseExplorerFlags.useNewSettingsUiForAllObjects()) {
    return buildLegacyPickerPopupModel(selectedColorId, project)
  }

  // Set after the auto or no-color entry and cleared after each designed color, so only the first
  // designed color following them is flagged.
  var isNextRealColor = false
  val filtered = buildList {
    for (selectionItem in selectionItems) {
      // Hidden items stay listed while they match the current selection.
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
  // Ids are already lowercase or fixed literals, so they compare directly with lowercased
  // selections.
  val optionIds = filtered.map { it.id }.toHashSet()

  // Surface the orphan as an extra entry so the current selection stays visible in the picker.
  val orphan = legacyOrphanColorId(selectedColorId, optionIds)
  // The legacy entry keeps the raw id as its color while its option id is lowercased.
  val options = if (orphan == null) filtered else filtered + PickerPopupOption(PickerPopupOptionKind.LEGACY, toVersionIndependentColorId(orphan), orphan, true)

  // Null when no option matches, leaving nothing selected.
  return PickerPopupModel(options, options.find { it.id == resolveSelectedOptionTargetId(selectedColorId) }?.id)
}

@ApiStatus.Internal
fun activeCustomColorId(selectedColorId: String): String? = selectedColorId.takeIf(::isHueOrHexCustomColor)

fun isHueOrHexCustomColor(colorId: String): Boolean {
  // "@" marks a hue color and "#" a hex color.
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
    // Catches whitespace-only ids that the automatic-marker check above does not.
    selectedColorId.isBlank() -> null
    selectedColorId == "-" -> null
    isHueOrHexCustomColor(selectedColorId) -> null
    // Compared in lowercase, so a difference in case alone does not create an orphan.
    presentOptionIds.contains(toVersionIndependentColorId(selectedColorId)) -> null
    else -> selectedColorId
  }
}

internal fun getColor(colorID: String?, project: Project): Color? {
  if (colorID == null) return null
  // Named color bunches take priority over file colors and hex parsing.
  ColorBunches.getBunch(colorID)?.let {
    return it.backgroundColor
  }

  FileColorManager.getInstance(project).getColor(colorID)
    ?.let { return it }

  // Unparseable hex gives null rather than an exception.
  return try {
     ColorHexUtil.fromHexOrNull(colorID)
  } catch (e: Exception) {
    null
  }
}
