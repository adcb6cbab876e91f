@file:JvmName("DvTreeLayers")

package com.intellij.database.explorer.structure

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.DasObject
import com.intellij.database.view.DataSourceNode
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The nodes the layout of the tree adds: the leaf shown when a data source's scope selects no namespace. */
object DvTreeLayoutLayer {
  /** Shown instead of the namespaces of the host when its scope selects none of them. */
  class EmptyScopeLeaf(override val host: BasicElement, val leafKind: ObjectKind) : DvExtraNode(), DvHostNode {
    override fun getModel() = host.model
    override fun getDisplayName(): String = leafKind.pluralPresentableName
  }

  /** A group of the namespaces of a host. */
  class HostGroup(override val host: BasicElement, val kind: ObjectKind) : DvExtraNode(), DvHostNode {
    override fun getModel() = host.model
    override fun getDisplayName(): String = kind.pluralPresentableName
  }
}

/** The nodes placed into the tree from outside the models: virtual objects the user declared. */
object DvTreeImplantingLayer {
  /** A node that shows itself. */
  interface ImplantedNode {
    fun updatePresentation(project: Project, presentation: PresentationData, treeStructure: DvTreeStructure, viewOptions: DvViewOptions)
  }

  /** A virtual object declared in the external data of a data source, shown under its parent element. */
  class ImplantedVirtualObject<E : BasicElement>(private val element: E, private val parent: DasObject?) : DvExtraNode(), ImplantedNode {
    fun getMetaObject(): BasicMetaObject<E> = com.intellij.database.model.meta.BasicMetaUtils.getMetaObject(element)
    fun extractObject(): E = element
    fun getDasParent(): DasObject? = parent
    override fun getModel() = element.model
    override fun getDisplayName(): String = element.name
    override fun updatePresentation(project: Project, presentation: PresentationData, treeStructure: DvTreeStructure, viewOptions: DvViewOptions) {
      presentation.setPresentableText(element.name)
    }
  }
}

/** The nodes of the query files (consoles) of data sources. */
object DvTreeFilesLayer {
  /** The folder of the query files of a data source. */
  class QueryFolder(val dsn: DataSourceNode) : DvExtraNode() {
    override fun getDisplayName(): String = "query files"
  }

  /** A query file of a data source. */
  class QueryFile(val virtualFile: VirtualFile, val dsn: DataSourceNode) : DvExtraNode() {
    override fun getDisplayName(): String = virtualFile.name
    fun getDisplayPath(): String = virtualFile.path
  }
}
