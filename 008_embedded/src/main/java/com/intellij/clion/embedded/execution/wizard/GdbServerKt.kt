/*
 * Holds top-level wizard values shared across servers: the allowed port range and the combo-box
 * renderer for reset strategies. The JvmName annotation fixes the class name that Java code sees
 * for these members.
 */
@file:JvmName("GdbServerKt")

package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer

import javax.swing.ListCellRenderer

/**
 * An inclusive range of 1025 to 65535, which leaves out the privileged ports 0–1024.
 */
val PORT_RANGE: IntRange = 1025..65535

/**
 * Renders reset strategy names in a combobox.
 */
internal val resetStrategyRenderer: ListCellRenderer<ResetStrategy?> =
    textListCellRenderer("") { strategy ->
        when (strategy) {
            // Each ResetStrategy constant needs its own branch with a bundle message key.
            ResetStrategy.DEFAULT -> EmbeddedBundle.message("reset.strategy.default")
            ResetStrategy.HALT -> EmbeddedBundle.message("reset.strategy.halt")
            ResetStrategy.PRE_RESET -> EmbeddedBundle.message("reset.strategy.pre_reset")
            ResetStrategy.ATTACH -> EmbeddedBundle.message("reset.strategy.attach")
            ResetStrategy.UNDER_RESET -> EmbeddedBundle.message("reset.strategy.under_reset")
        }
    }
