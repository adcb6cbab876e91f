/*
 * Supports a legacy color setting whose ID is one of three things: the `no_color` marker, a scope
 * ID known to the project's `FileColorManager`, or a hex string treated as a custom color. The
 * helpers classify an ID and build the picker popup model. That model lists no-color, each file
 * color and custom, plus a separated extra entry when the selected ID matches none of those. Other
 * helpers resolve an ID to a manager scope ignoring case, for its icon and name. Another opens a
 * color chooser and hands the result back as hex through a callback.
 */
package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.ColorChooserService
import com.intellij.ui.ColorHexUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.FileColorManager
import java.awt.Color
import java.util.Locale
import javax.swing.Icon
import javax.swing.JComponent
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal const val LEGACY_NO_COLOR_ID = "no_color"

private const val LEGACY_ICON_SIZE = 12

@ApiStatus.Internal
internal fun resolveLegacySelectedOptionTargetId(selectedColorId: String): String? {
  return when {
    selectedColorId.isEmpty() -> null
    selectedColorId == LEGACY_NO_COLOR_ID -> LEGACY_NO_COLOR_ID
    isLegacyCustomColor(selectedColorId) -> "custom"
    else -> toVersionIndependentColorId(selectedColorId)
  }
}

@ApiStatus.Internal
internal fun isLegacyCustomColor(colorId: String?): Boolean {
  // Any exception thrown while parsing counts as "not a custom color" rather than propagating.
  return try {
    colorId != null && ColorHexUtil.fromHexOrNull(colorId) != null
  }
  catch (_: Exception) {
    false
  }
}

@ApiStatus.Internal
fun activeLegacyCustomColorId(selectedColorId: String): String? {
  return selectedColorId.takeIf { isLegacyCustomColor(it) }
}

/**
 * Built-in options come in a fixed order: no-color, then each manager scope in the manager's
 * order, then custom. The custom option carries the selected ID only when that ID is a hex color.
 */
internal fun buildLegacyPickerPopupModel(selectedColorId: String, project: Project): PickerPopupModel {
  val colorManager = FileColorManager.getInstance(project)
  val builtInOptions = buildList {
    add(PickerPopupOption(PickerPopupOptionKind.NO_COLOR, LEGACY_NO_COLOR_ID, LEGACY_NO_COLOR_ID, hasSeparatorAbove = false))
    for (scopeId in colorManager.colorIDs) {
      add(PickerPopupOption(PickerPopupOptionKind.FILE_COLOR, toVersionIndependentColorId(scopeId), scopeId, hasSeparatorAbove = false))
    }
    add(PickerPopupOption(PickerPopupOptionKind.CUSTOM, "custom", activeLegacyCustomColorId(selectedColorId), hasSeparatorAbove = false))
  }
  // Used to decide whether the selected ID is already covered by a built-in option.
  val knownBuiltInIds = builtInOptions.mapTo(HashSet()) { it.id }
  val legacyOrphanColorId = legacyModeOrphanColorId(selectedColorId, knownBuiltInIds)
  val options = if (legacyOrphanColorId == null) {
    builtInOptions
  }
  else {
    builtInOptions + PickerPopupOption(
      PickerPopupOptionKind.LEGACY,
      toVersionIndependentColorId(legacyOrphanColorId),
      legacyOrphanColorId,
      hasSeparatorAbove = true
    )
  }
  // If no option has the target ID, `selectedOptionId` is null and nothing is shown as selected.
  val selectedOptionTargetId = resolveLegacySelectedOptionTargetId(selectedColorId)
  return PickerPopupModel(
    options = options,
    selectedOptionId = options.find { it.id == selectedOptionTargetId }?.id,
  )
}

@ApiStatus.Internal
internal fun legacyModeOrphanColorId(selectedColorId: String, presentOptionIds: Set<String>): String? {
  return when {
    selectedColorId.isEmpty() -> null
    selectedColorId.isBlank() -> null
    selectedColorId == LEGACY_NO_COLOR_ID -> null
    isLegacyCustomColor(selectedColorId) -> null
    toVersionIndependentColorId(selectedColorId) in presentOptionIds -> null
    else -> selectedColorId
  }
}

internal fun legacyFileColorIcon(project: Project, colorId: String): Icon? {
  val mgr = FileColorManager.getInstance(project)
  // Both the icon and the name return null when no scope matches ignoring case, or when the
  // manager returns null for the matched scope.
  val canonicalId = legacyResolveCanonicalScopeId(mgr.colorIDs, colorId) ?: return null
  val color = mgr.getColor(canonicalId) ?: return null
  return RoundColorIcon(LEGACY_ICON_SIZE, color)
}

internal fun legacyFileColorName(project: Project, colorId: String): String? {
  val mgr = FileColorManager.getInstance(project)
  val canonicalId = legacyResolveCanonicalScopeId(mgr.colorIDs, colorId) ?: return null
  return mgr.getColorName(canonicalId)
}

/**
 * Resolves [colorId] to the matching canonical scope-ID from [scopeIds], ignoring case.
 */
@ApiStatus.Internal
internal fun legacyResolveCanonicalScopeId(scopeIds: Collection<String>, colorId: String): String? {
  // Returns the first match in collection order. When scope IDs differ only by case, the earliest
  // one wins.
  return scopeIds.find { it.equals(colorId, ignoreCase = true) }
}

/**
 * For "ff00aa" the result is the custom-color label followed by " (#FF00AA)". `Locale.ROOT` keeps
 * uppercasing independent of the default locale.
 */
internal fun legacyCustomColorDisplayName(colorId: String): String =
  DatabaseBundle.message("color.name.custom") + " (#${colorId.uppercase(Locale.ROOT)})"

internal fun openLegacyCustomColorChooser(
  project: Project,
  parent: JComponent,
  currentColorId: String?,
  onApply: (String?) -> Unit,
) {
  // With no current ID, or one that resolves to nothing, the dialog opens with no preselected
  // color.
  val current = currentColorId?.let { resolveLegacyColor(project, it) }

  val newColor = ColorChooserService.getInstance().showDialog(
    /* project = */ null,
    /* parentComponent = */ parent,
    /* title = */ DatabaseBundle.message("DatabaseNameColorExtension.choose.color.title"),
    /* preselectedColor = */ current,
    /* enableOpacity = */ false,
    /* predefinedColors = */ emptyList(),
    /* showSystemColorChooserButton = */ false
  )

  // The callback is always invoked. A null dialog result is passed on as null, and a chosen color
  // is passed as its hex string.
  onApply(newColor?.let { ColorUtil.toHex(it) })
}

private fun resolveLegacyColor(project: Project, colorId: String): Color? {
  val mgr = FileColorManager.getInstance(project)
  val canonicalScopeId = legacyResolveCanonicalScopeId(mgr.colorIDs, colorId)
  // Lookup order: the case-insensitive canonical scope, then the raw ID as given, then the ID
  // parsed as hex. A parse failure yields null.
  val resolved = canonicalScopeId?.let { mgr.getColor(it) ?: mgr.getColor(colorId) }
                 ?: mgr.getColor(colorId)
  if (resolved != null) return resolved
  return try {
    ColorHexUtil.fromHexOrNull(colorId)
  }
  catch (_: Exception) {
    null
  }
}
