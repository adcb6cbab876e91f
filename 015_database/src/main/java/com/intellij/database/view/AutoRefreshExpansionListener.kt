/*
 * Starts a background introspection when a data source node is expanded in the database tree, so a
 * source that was never introspected gets loaded on first opening. The listener acts only while a
 * registry flag is on, and collapsing a node does nothing.
 */
package com.intellij.database.view

import com.intellij.database.dataSource.DataSourceSyncManager
import com.intellij.database.introspection.IntrospectionTasks
import com.intellij.database.introspection.RunIntrospection
import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener

internal class AutoRefreshExpansionListener(private val project: Project) : TreeExpansionListener {
    /**
     * Read from the registry on every expansion, so toggling the flag takes effect without
     * re-creating the listener.
     */
    private val isEnabled: Boolean
        get() = Registry.`is`("database.view.refresh.datasource.on.expand")

    override fun treeExpanded(event: TreeExpansionEvent?) {
        if (!isEnabled) return
        val path = event?.path ?: return
        val dataSourceNode = TreeUtil.getLastUserObject(DataSourceNode::class.java, path) ?: return
        val dataSource = dataSourceNode.localDataSource ?: return
        val model = dataSource.model
        val basicModel = model as? BasicModel
        val currentSchema = basicModel?.root?.currentDatabase?.let { ModelFun.getCurrentSchema(it) }
        val lastIntrospectionTimestamp = currentSchema?.lastIntrospectionLocalTimestamp
        // A missing model, a model that is not a BasicModel, no current schema, or a null
        // timestamp all count as never introspected.
        val introspected = lastIntrospectionTimestamp != null
        val isAlreadyActive = service<DataSourceSyncManager>().isActive(dataSource)
        // All four must hold: auto-sync is on, no sync is running for this source, it was never
        // introspected, and it is not connected.
        if (dataSource.isAutoSynchronize && !isAlreadyActive && !introspected && !DbImplUtil.isConnected(project, dataSource))
            RunIntrospection.runAsyncIntrospection(project, dataSource, IntrospectionTasks.prepareGeneralTask(dataSource.uniqueId))
    }

    override fun treeCollapsed(event: TreeExpansionEvent?) {
    }
}
