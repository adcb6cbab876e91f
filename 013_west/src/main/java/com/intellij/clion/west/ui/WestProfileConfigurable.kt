package com.intellij.clion.west.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.ui.ComponentWithEmptyText
import javax.swing.JTextField

private const val LOADING_STATUS_LIMIT_CHARACTERS_STATUS = 80

internal fun <T> Cell<T>.bindTextWithDefault(
    property: ObservableMutableProperty<String>,
    defaultText: String,
): Cell<T> where T : JTextField, T : ComponentWithEmptyText {
    return bindText(property)
        .applyToComponent { emptyText.text = defaultText }
}


/**
 * Blank or whitespace-only input collapses to the default, e.g. "  " becomes defaultValue.
 */
internal fun String.normalize(defaultValue: String): String = trim().ifBlank { defaultValue }

/**
 * Inverse of normalize, so a value equal to the default shows as empty and the field's placeholder
 * appears.
 */
internal fun String.denormalize(defaultValue: String): String = if (this == defaultValue) "" else this

internal fun Cell<HyperlinkLabel>.bindLoadingStatus(property: ObservableProperty<WestBoardsComboBox.LoadingStatus>): Cell<HyperlinkLabel> {
    return applyToComponent {
        // The listener handles later changes, and the next line applies the current value so the
        // label is correct from the start.
        property.afterChange { setLoadingStatus(it) }
        setLoadingStatus(property.get())
    }
}

private fun HyperlinkLabel.setLoadingStatus(loadingStatus: WestBoardsComboBox.LoadingStatus) {
    // The label is cut to 80 characters and keeps the last 3 after the ellipsis. The tooltip below
    // carries the full text.
    val cutMessage = StringUtil.shortenTextWithEllipsis(loadingStatus.text, LOADING_STATUS_LIMIT_CHARACTERS_STATUS, 3)

    text = cutMessage
    toolTipText = loadingStatus.text
    icon = loadingStatus.icon
}
