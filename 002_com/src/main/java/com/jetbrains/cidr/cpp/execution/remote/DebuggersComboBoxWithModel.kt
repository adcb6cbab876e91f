/*
 * Builds a debugger chooser: a combo box with a browse button that offers bundled debuggers,
 * debuggers taken from configured toolchains, and executable paths the user types or browses to.
 * The combo also stores a custom debugger kind, read and written with getCustomDebuggerKind and
 * setCustomDebuggerKind. The item listener and the browse accessor keep that kind current, so a
 * bare path still knows whether it is GDB, LLDB or another debugger. selectedDebugger turns the
 * selection plus that stored kind into DebuggerData, and resetModel goes the other way by
 * rebuilding the items and choosing a selection. Top-level printers render each item type.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.ToolchainsBundle
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind.Custom.ToolchainOriginated
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.ui.CustomDebuggerPath
import com.jetbrains.cidr.cpp.toolchains.ui.getCustomDebuggerKind
import com.jetbrains.cidr.cpp.toolchains.ui.setCustomDebuggerKind
import com.jetbrains.cidr.ui.ActionItemsComboBox
import com.jetbrains.cidr.ui.CustomEditableComboItem
import com.jetbrains.cidr.ui.ItemPrinter
import com.jetbrains.cidr.ui.SortedCollectionComboBoxModel
import com.jetbrains.cidr.ui.printerFor
import com.jetbrains.cidr.ui.rememberAsExecutableFile
import com.jetbrains.cidr.ui.selectInputAsExecutableFile
import java.awt.event.ItemEvent
import java.io.File
import javax.swing.JComboBox

/**
 * isRemote and isGdbOnly narrow which debuggers are offered and which bundled debugger is used as
 * the fallback.
 */
class DebuggersComboBoxWithModel(project: Project? = null, val isRemote: Boolean = true, private val isGdbOnly: Boolean = false) {
  private val myCustomGdbItem =
    CustomEditableComboItem(CLionExecutionBundle.message("remote.custom.executable", CLionExecutionBundle.message("gdb")))
  private val myCustomLldbItem =
    CustomEditableComboItem(CLionExecutionBundle.message("remote.custom.executable", CLionExecutionBundle.message("lldb")))

  /**
   * Items sort by group: bundled debuggers (0), then toolchain debuggers (1), then File and
   * CustomDebuggerPath entries (2), then anything else (3), with the two custom entries last (10).
   */
  private val myModel = SortedCollectionComboBoxModel<Any>(compareBy {
    when (it) {
      is CLionDebuggerKind.Bundled -> 0
      is CLionDebuggerKind.Custom.ToolchainOriginated -> 1
      is File -> 2
      is CustomDebuggerPath -> 2
      is CustomEditableComboItem -> 10
      else -> 3
    }
  })

  /**
   * The lambda is true only for File, String and CustomDebuggerPath values, which are the
   * path-like items this combo holds.
   */
  val combo: ActionItemsComboBox<Any> = ActionItemsComboBox<Any>({ it is File || it is String || it is CustomDebuggerPath }).apply {
    model = myModel
    restoreLastSelectedItem = false
    renderer = MyDebuggersRenderer(isRemote)
    // Swing sizes the combo from this prototype instead of measuring every item.
    prototypeDisplayValue = CLionDebuggerKind.Bundled.GDB
    addActionListener {
      selectInputAsExecutableFile()
    }
    addItemListener {
      // Deselection events are ignored, so the stored kind changes once per selection.
      if (it.stateChange != ItemEvent.SELECTED) {
        return@addItemListener
      }
      val newItem = it.item
      val oldDebuggerKind = getCustomDebuggerKind(this)
      // The custom entries set their own kind, path items carry theirs, and bundled or toolchain
      // debuggers clear it to null. Any other value, such as typed text, keeps the previous kind.
      val newDebuggerKind = when (newItem) {
        myCustomGdbItem -> CPPDebugger.Kind.CUSTOM_GDB
        myCustomLldbItem -> CPPDebugger.Kind.CUSTOM_LLDB
        is CustomDebuggerPath -> newItem.debuggerKind
        is CLionDebuggerKind.Custom.AdHocSpecified -> newItem.kind
        is CLionDebuggerKind -> null
        else -> oldDebuggerKind
      }
      setCustomDebuggerKind(this, newDebuggerKind)
    }
  }

  init {
    resetModelForItem()
  }

  val component: ComponentWithBrowseButton<JComboBox<*>> = ComponentWithBrowseButton<JComboBox<*>>(combo, null).apply {
    val inputAccessor = object : TextComponentAccessor<JComboBox<*>> {

      private val delegate = TextComponentAccessor.STRING_COMBOBOX_WHOLE_TEXT

      // Runs when the browse dialog returns a path. The kind must be stored before the selection
      // changes below, because that change fires the item listener, whose else branch keeps
      // whatever kind is already stored.
      override fun setText(comboBox: JComboBox<*>, text: String) {
        // Carry the kind of the previously selected debugger over to the custom path
        val selection = comboBox.selectedItem
        if (selection is CLionDebuggerKind) {
          when (selection.cppDebugger.kind) {
            CPPDebugger.Kind.BUNDLED_GDB, CPPDebugger.Kind.CUSTOM_GDB -> setCustomDebuggerKind(combo, CPPDebugger.Kind.CUSTOM_GDB)
            CPPDebugger.Kind.BUNDLED_LLDB, CPPDebugger.Kind.CUSTOM_LLDB -> setCustomDebuggerKind(combo, CPPDebugger.Kind.CUSTOM_LLDB)
            CPPDebugger.Kind.CUSTOM_DEBUGGER -> setCustomDebuggerKind(combo, CPPDebugger.Kind.CUSTOM_DEBUGGER)
          }
        }

        comboBox.selectedItem = comboBox.rememberAsExecutableFile(text)
      }

      // Reads the combo's whole editor text.
      override fun getText(comboBox: JComboBox<*>?): String? {
        return delegate.getText(comboBox)
      }
    }

    val descriptor = FileChooserDescriptorFactory
      .createSingleFileOrExecutableAppDescriptor()
      .withTitle(ToolchainsBundle.message("cpp.toolchains.title.select", CLionExecutionBundle.message("gdb") + " executable"))
    addBrowseFolderListener(project, descriptor, inputAccessor)
  }

  /**
   * Bundled and toolchain selections return early from the getter. Any other selection becomes an
   * ad hoc debugger built from the path and the stored kind. For example, typed text " mygdb "
   * with CUSTOM_GDB stored gives AdHocSpecified(CUSTOM_GDB, "mygdb").
   */
  val selectedDebugger: DebuggerData get() = DebuggerData(
    (combo.selectedItem as? CLionDebuggerKind.Bundled)?.let { return DebuggerData(it) }
    ?: (combo.selectedItem as? CLionDebuggerKind.Custom.ToolchainOriginated)?.let { return DebuggerData(it) }
    ?: run {
      var kind = getCustomDebuggerKind(combo)
      val path = when (val selection = combo.selectedItem) {
        is String -> selection.trim()
        is File -> selection.path
        is CustomDebuggerPath -> {
          // A CustomDebuggerPath's own kind overrides the kind stored on the combo.
          kind = selection.debuggerKind
          selection.path
        }
        else -> null
      }
      if (path != null && kind != null)
        return@run CLionDebuggerKind.Custom.AdHocSpecified(kind, path)
      // A custom entry with a known kind but no path still yields that kind, with an empty path.
      if (combo.selectedItem is CustomEditableComboItem && kind != null)
        CLionDebuggerKind.Custom.AdHocSpecified(kind, "")
      else
        // Fall back to a bundled debugger
        if (isRemote || isGdbOnly) CLionDebuggerKind.Bundled.GDB else CLionDebuggerKind.Bundled.defaultForOS()
    }
  )

  fun resetModel(debuggerData: DebuggerData) {
    val comboItem = getComboItemFor(debuggerData)
    resetModelForItem(comboItem)
  }

  /**
   * Turns an ad hoc debugger back into a CustomDebuggerPath, because that is the form path items
   * take in the model.
   */
  private fun getComboItemFor(debuggerData: DebuggerData): Any {
    return when (val kind = debuggerData.kind) {
      is CLionDebuggerKind.Custom.AdHocSpecified -> CustomDebuggerPath(kind.kind, kind.path)
      else -> kind
    }
  }

  private fun resetModelForItem(selection: Any? = null) {
    val debuggers = mutableListOf<CLionDebuggerKind>()
    val toolchains = CPPToolchains.getInstance()
    val defaultToolchain = toolchains.defaultToolchain
    // Counts as not LLDB when there is no default toolchain.
    val defaultIsLldb = defaultToolchain?.debuggerKind?.isLLDB ?: false

    // Offer only the bundled GDB for remote configurations on Windows or in GDB-only mode.
    if (isRemote && SystemInfo.isWindows || isGdbOnly) {
      debuggers.add(CLionDebuggerKind.Bundled.GDB)
    }
    else {
      debuggers.addAll(CLionDebuggerKind.Bundled.valuesInPreferredOrder())
    }

    // Only custom-GDB toolchains whose debugger has no problem for this remote or local target are
    // offered.
    debuggers.addAll(toolchains.toolchains
                       .filter { it.debuggerKind == CPPDebugger.Kind.CUSTOM_GDB }
                       // Offer only debuggers valid for the remote/local target
                       .filter { it.getToolchainDebuggerProblemString(isRemote) == null }
                       .map { CLionDebuggerKind.Custom.ToolchainOriginated(it) })

    // LLDB toolchains are skipped on Windows and in GDB-only mode. Unlike GDB toolchains, they are
    // not checked for target problems.
    if (!SystemInfo.isWindows && !isGdbOnly) {
      debuggers.addAll(toolchains.toolchains
                         .filter { it.debuggerKind == CPPDebugger.Kind.CUSTOM_LLDB }
                         .map { CLionDebuggerKind.Custom.ToolchainOriginated(it) })
    }

    // Debuggers that are not valid and supported are dropped, while the custom GDB entry is always
    // kept.
    val items = debuggers.filter { it.isValidAndSupported() }.plus(myCustomGdbItem).toMutableList()
    if (!SystemInfo.isWindows && !isGdbOnly) {
      items.add(myCustomLldbItem)
    }
    // A non-blank user path that is not yet listed is added, so resetting to a previously typed
    // path keeps it selectable.
    if (selection is CustomDebuggerPath && selection.path.isNotBlank() && selection !in items) {
      items.add(selection)
    }
    myModel.reset(items)
    // The selection is chosen in this order: the requested item; bundled LLDB for a local,
    // non-GDB-only setup whose default toolchain uses LLDB; bundled GDB; the first toolchain
    // debugger. If none of these is present, the selection is null.
    val selectedItem = when {
      selection != null && selection in items -> selection
      !isRemote && defaultIsLldb && !isGdbOnly && CLionDebuggerKind.Bundled.LLDB in items -> CLionDebuggerKind.Bundled.LLDB
      CLionDebuggerKind.Bundled.GDB in items -> CLionDebuggerKind.Bundled.GDB
      else -> {
        items.filterIsInstance<CLionDebuggerKind.Custom.ToolchainOriginated>().firstOrNull()
      }
    }
    myModel.selectedItem = selectedItem
  }
}

/**
 * The bundled GDB gets a grayed multiarch note after its title.
 */
internal val bundledDebuggerPrinter = printerFor<CLionDebuggerKind.Bundled> { item, state ->
  append(item.title)
  if (item is CLionDebuggerKind.Bundled.GDB) {
    appendGrayed(" ", state)
    appendGrayed(CLionExecutionBundle.message("gdb.multiarch"), state)
  }
}

/**
 * An invalid toolchain debugger shows an error label instead of its display string. The owning
 * toolchain's name is always appended in gray.
 */
private val toolchainOriginatedDebuggerPrinter = printerFor<ToolchainOriginated> { item, state ->
  if (item.isValidAndSupported()) {
    append(item.displayString)
  }
  else {
    appendError("INVALID", state)
  }
  appendGrayed(" ", state)
  appendGrayed(CLionExecutionBundle.message("debugger.from.0.toolchain", item.toolchain.name), state)
}

internal val customDebuggerPathPrinter = printerFor<CustomDebuggerPath> { item, _ ->
  append(item.path)
}

/**
 * Renders a toolchain's name with its debugger problem in parentheses when the check reports one.
 * Otherwise it falls back to the plain toolchain printer.
 */
internal fun toolchainOriginatedDebuggerPrinterWithValidation(isRemoteDebug: Boolean): ItemPrinter {
  return printerFor<ToolchainOriginated> { item, state ->
    val toolchain = item.toolchain
    val errorMessage = toolchain.getToolchainDebuggerProblemString(isRemoteDebug, true)
    if (errorMessage != null) {
      append(toolchain.name)
      appendError(" ($errorMessage)", state)
      return@printerFor
    }
    with(toolchainOriginatedDebuggerPrinter) {
      renderValue(item, state)
    }
  }
}
