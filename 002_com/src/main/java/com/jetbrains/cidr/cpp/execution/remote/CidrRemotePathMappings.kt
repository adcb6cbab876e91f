package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.ui.AddEditRemovePanel
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.debugger.remote.CidrRemotePathMapping
import org.jdom.Element

private const val PATH_MAPPINGS = "pathMappings"
private const val MAPPING = "mapping"
private const val REMOTE = "remote"
private const val LOCAL = "local"

/** Writes the path mappings as a `pathMappings` child of the element (none when there are none). */
fun save(element: Element, pathMappings: List<CidrRemotePathMapping>) {
  if (pathMappings.isEmpty()) return
  val mappings = Element(PATH_MAPPINGS)
  for (mapping in pathMappings) {
    mappings.addContent(Element(MAPPING).setAttribute(REMOTE, mapping.remote).setAttribute(LOCAL, mapping.local))
  }
  element.addContent(mappings)
}

/** Reads the path mappings [save] wrote; none when the element has none. */
fun load(element: Element): List<CidrRemotePathMapping> =
  element.getChild(PATH_MAPPINGS)?.getChildren(MAPPING)?.map {
    CidrRemotePathMapping(it.getAttributeValue(REMOTE) ?: "", it.getAttributeValue(LOCAL) ?: "")
  } ?: emptyList()

/** A table of path mappings (with a tooltip, if given): a remote path and the local path of the same files, both edited in place. */
fun createPathMappingsComponent(tooltip: String? = null): AddEditRemovePanel<CidrRemotePathMapping> =
  object : AddEditRemovePanel<CidrRemotePathMapping>(PathMappingsTableModel(), emptyList()) {
    init {
      toolTipText = tooltip
    }

    override fun addItem(): CidrRemotePathMapping = CidrRemotePathMapping()

    override fun removeItem(o: CidrRemotePathMapping): Boolean = true

    override fun editItem(o: CidrRemotePathMapping): CidrRemotePathMapping = o
  }

private class PathMappingsTableModel : AddEditRemovePanel.TableModel<CidrRemotePathMapping>() {
  override fun getColumnCount(): Int = 2

  override fun getColumnName(columnIndex: Int): String =
    if (columnIndex == 0) CLionExecutionBundle.message("gdbRemote.pathMappings.remote") else CLionExecutionBundle.message("gdbRemote.pathMappings.local")

  override fun getField(o: CidrRemotePathMapping, columnIndex: Int): Any = if (columnIndex == 0) o.remote else o.local

  override fun isEditable(column: Int): Boolean = true

  override fun setValue(aValue: Any?, data: CidrRemotePathMapping, columnIndex: Int) {
    if (columnIndex == 0) data.remote = aValue?.toString() ?: "" else data.local = aValue?.toString() ?: ""
  }
}
