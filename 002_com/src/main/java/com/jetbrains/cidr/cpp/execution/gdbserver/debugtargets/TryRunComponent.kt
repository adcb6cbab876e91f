/*
 * Shows a read-only monospace output area and an exit-code label, and runs test launches requested
 * through testRun. Each request clears both views and goes into a one-slot flow. While the panel
 * is shown, collectLatest hands it to TryRunComponentTestRunner and cancels any run still going.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.util.io.readLineAsync
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.launchOnShow
import java.awt.Dimension
import java.awt.Font
import java.io.BufferedReader
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JScrollPane
import javax.swing.text.JTextComponent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Sends each line into the channel until end of stream and closes the reader on exit, cancellation
 * included.
 */
internal suspend fun ProducerScope<String>.sendText(reader: BufferedReader) {
  reader.use {
    while (true) {
      val line = it.readLineAsync() ?: break
      send(line)
    }
  }
}

class TryRunComponent {

  private val panel =
    com.intellij.ui.dsl.builder.panel {
      row {
        testOutput =
          textArea()
            .align(Align.FILL)
            .resizableColumn()
            .applyToComponent {
              font = JBFont.create(Font("JetBrains Mono", Font.PLAIN, font.size))
              ComponentUtil.getParentOfType(JScrollPane::class.java, this)?.apply {
                // A tiny preferred size stops long output from enlarging the layout, and the fill
                // settings stretch it instead.
                preferredSize = Dimension(10, 10)
              }
              isEditable = false
            }
            .component
        resizableRow()
      }
      row { exitCodeLabel = label("").align(AlignX.LEFT).component }
    }.apply { installTestOutputRunner(this) }

  /**
   * Replay of one with DROP_OLDEST means tryEmit never fails and keeps only the newest pending
   * request, even one made before the panel is shown.
   */
  private val testRunFlow = MutableSharedFlow<RunParametersHelper>(1, 0, BufferOverflow.DROP_OLDEST)

  internal lateinit var testOutput: JTextComponent

  internal lateinit var exitCodeLabel: JLabel

  fun getComponent(): JComponent {
    return this.panel
  }

  fun testRun(runParametersHelper: RunParametersHelper) {
    testOutput.text = ""
    exitCodeLabel.text = ""
    testRunFlow.tryEmit(runParametersHelper)
  }

  private fun installTestOutputRunner(dialogPanel: DialogPanel) {
    dialogPanel.launchOnShow("Generic Debug Server - Test Output Runner") {
      testRunFlow.collectLatest(TryRunComponentTestRunner(this@TryRunComponent))
    }
  }
}
