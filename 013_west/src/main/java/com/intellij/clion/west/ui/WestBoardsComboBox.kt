/*
 * Shows a combo box of west boards and refills it in the background whenever the toolchain or
 * executable property changes, and once when the component first becomes showing. Each load runs
 * on the IO dispatcher inside a worker scope that exists only while the component is showing. The
 * load reports its progress through the shared LoadingStatus property: loading first, then either
 * success with a board count or an error. The model is then replaced on the EDT with an empty
 * entry first, which the renderer shows as a grayed placeholder.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestRunner
import com.intellij.clion.west.settings.WestProfile
import com.intellij.execution.ExecutionException
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.awaitCancellationAndInvoke
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.showingScope
import com.jetbrains.cidr.coroutines.PreemptiveCoroutineScope
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JList
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly

class WestBoardsComboBox(
  private val project: Project,
  prevBoard: String,
  private val toolchainProperty: ObservableProperty<CPPToolchains.Toolchain?>,
  private val executableProperty: ObservableProperty<String>,
  private val comboBoxRetrievalError: ObservableMutableProperty<LoadingStatus>,
) : ComboBox<String>() {

  /**
   * Starts with only the previous board, already selected, so that choice stays visible until the
   * first load replaces the list.
   */
  private val boardsModel = CollectionComboBoxModel(mutableListOf(prevBoard), prevBoard)

  @TestOnly
  fun getBoardsModel(): CollectionComboBoxModel<String> = boardsModel

  init {
    setModel(boardsModel)
    renderer = EmptyAwareListCellRenderer()
    setSwingPopup(false)
    // Both listeners go through refreshBoardsComboBox, which does nothing while workerScope is
    // null, i.e. before the component is showing.
    toolchainProperty.afterChange { this.refreshBoardsComboBox() }
    executableProperty.afterChange { this.refreshBoardsComboBox() }
    showingScope("West Boards ComboBox") {
      // The scope is tied to the showing lifetime and is cancelled when that scope is cancelled,
      // so a load cannot outlive the shown component.
      workerScope = PreemptiveCoroutineScope("West Boards Worker", this)
      refreshBoardsComboBox()
      awaitCancellationAndInvoke { workerScope?.cancel() }
    }
  }

  private var workerScope: PreemptiveCoroutineScope? = null

  @TestOnly
  fun setWorkerScope(scope: PreemptiveCoroutineScope) {
    workerScope = scope
  }

  private fun refreshBoardsComboBox() {
    // Each trigger starts a new launch on the IO dispatcher.
    workerScope?.launchCancelling(Dispatchers.IO) {
      // With no toolchain selected, the status and list are left exactly as they were.
      val toolchain = toolchainProperty.get() ?: return@launchCancelling
      val environment = CPPEnvironment(toolchain, project, null)
      try {
        // The loading status is published before the possibly slow west call, so the UI shows a
        // spinner meanwhile.
        comboBoxRetrievalError.set(
          LoadingStatus(
            icon = AnimatedIcon.Default(),
            text = CLionWestBundle.message("settings.west.board.loading")
          )
        )

        val boards = try {
          WestRunner.extractWestBoards(
            project,
            environment,
            WestProfile(),
            executableProperty.get()
          ).let { boards ->
            comboBoxRetrievalError.set(
              LoadingStatus(
                icon = AllIcons.General.InspectionsOK,
                text = CLionWestBundle.message("settings.west.board.success", boards.size)
              )
            )
            boards
          }
        } catch (e: ExecutionException) {
          // On an ExecutionException the error text carries the exception's message, and the
          // boards fall back to an empty list, so the model ends up holding only the empty entry.
          comboBoxRetrievalError.set(
            LoadingStatus(
              icon = AllIcons.General.Error,
              text = CLionWestBundle.message("settings.west.board.error.while.board.get", e.localizedMessage)
            )
          )
          listOf()
        }

        // The Swing model is mutated only on the EDT.
        withContext(Dispatchers.EDT) {
          // For example, boards [a, b] become ["", a, b], so "no board" is always selectable.
          boardsModel.replaceAll(listOf(EMPTY_BOARD) + boards)
        }
      }
      catch (e: CMakeException) {
        // A CMakeException from anywhere in the try is only logged, and neither the status nor the
        // list is updated.
        LOG.warn(e.message)
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(WestBoardsComboBox::class.java)
    private const val EMPTY_BOARD = ""
    private const val PREFERRED_WIDTH_CAP = 280
  }

  /**
   * Caps the width at 280 scaled pixels while keeping the height; for example, a natural width of
   * 400 at 100% scale becomes 280.
   */
  override fun getPreferredSize(): Dimension {
    val preferredSize = super.getPreferredSize()
    return Dimension(min(preferredSize.width, JBUI.scale(PREFERRED_WIDTH_CAP)), preferredSize.height)
  }

  data class LoadingStatus(
    val icon: Icon,
    val text: String,
  )

  private class EmptyAwareListCellRenderer : ColoredListCellRenderer<@NlsSafe String>() {
    override fun customizeCellRenderer(list: JList<out String>, @NlsSafe value: String?, index: Int, selected: Boolean, hasFocus: Boolean) {
      // Both null and the empty string render as the grayed localized "empty" text instead of a
      // blank row.
      if (value != null && value != EMPTY_BOARD) {
        append(value, SimpleTextAttributes.REGULAR_ATTRIBUTES, true)
      }
      else {
        append(CLionWestBundle.message("settings.west.board.empty"), SimpleTextAttributes.GRAYED_ATTRIBUTES, false)
      }
    }
  }
}
