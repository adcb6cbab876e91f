package com.intellij.database.view.ui.cloud.explorer

import com.intellij.database.cloud.explorer.CloudDataSourceProviderException
import com.intellij.database.dataSource.CloudDataSourceInfo
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

internal class CloudDatabasesTreeModel(
  private val myProject: Project,
  private val myRoot: DefaultMutableTreeNode = DefaultMutableTreeNode()
) : DefaultTreeModel(myRoot) {

  /**
   * Creates the instance of the [ModelModifier] capable of efficiently modifying the contents of the model.
   */
  fun createModifier(): ModelModifier = ModelModifier(this)

  companion object {

    internal class ModelModifier(private val model: CloudDatabasesTreeModel) {
      /**
       * Data sources with cloud info are grouped here by metadata id; at most one metadata node
       * exists per id, so errors and data sources for the same id land on one node.
       */
      private val metadataToNode: MutableMap<String, CloudDatabasesTreeMetadataNode> = ConcurrentHashMap()
      private val dsWithoutCloudInfo: MutableList<CloudDatabasesTreeDataSourceNode> = CopyOnWriteArrayList()

      // True if the modification is in progress. Used to ensure right timeline.
      private val isActive = AtomicBoolean(false)

      fun isActive(): Boolean {
        return isActive.get()
      }

      private fun assertModificationState() {
        if (!isActive.get()) {
          throw IllegalStateException("Modify is not in progress")
        }
      }

      fun startModify() {
        // Only one collection cycle may run at a time; a second startModify before modify()
        // finishes throws instead of mixing two data sets.
        if (!isActive.compareAndSet(false, true)) {
          throw IllegalStateException("Modify is already in progress")
        }
        // The tree is emptied at the start so stale nodes are not shown while data is being
        // collected.
        model.myRoot.removeAllChildren()
        model.reload()
      }

      // Method to get or create CloudDatabasesTreeMetadataNode for a specific metadata id
      private fun getMetadataNode(metadataId: String): CloudDatabasesTreeMetadataNode {
        // computeIfAbsent lets addDataSource and collectError share one node for an id, so an
        // error and its data sources appear together.
        return metadataToNode.computeIfAbsent(metadataId) { CloudDatabasesTreeMetadataNode(model.myProject, metadataId) }
      }

      fun addDataSource(dataSource: LocalDataSource) {
        // Calls outside startModify..modify() throw, since the collected data would be cleared or
        // never applied.
        assertModificationState()
        val cloudInfo = CloudDataSourceInfo.getCloudInfo(dataSource)

        if (cloudInfo != null) {
          // If the data source is associated with a metadata id, add it to the corresponding metadata node
          getMetadataNode(cloudInfo.cloudInternalMetadata).addDataSourceNode(CloudDatabasesTreeDataSourceNode(model.myProject, dataSource))
        }
        else {
          // If not, add it to the list of data sources without cloud info
          dsWithoutCloudInfo.add(CloudDatabasesTreeDataSourceNode(model.myProject, dataSource))
        }
      }

      fun collectError(error: CloudDataSourceProviderException) {
        assertModificationState()
        val cloudInternalMetadata = error.cloudInternalMetadata
        val metadataNode = getMetadataNode(cloudInternalMetadata)
        metadataNode.setError(error)
      }

      /**
       * Update tree [model] according to the data collected by [addDataSource] and [collectError] methods.
       *
       * @return Number of databases in the tree
       */
      fun modify(): Int {
        assertModificationState()
        var numberOfDatabases = 0
        // Clear the current root node
        model.myRoot.removeAllChildren()

        // Add metadata nodes to the root
        for (node in metadataToNode.values.sortedBy { it.value }) {
          val metadataNode = DefaultMutableTreeNode(node)
          // Cast assumes every child of a metadata node wraps a LocalDataSource; children sort by
          // DBMS name.
          node.children
            .sortedBy { (it?.value as LocalDataSource).dbms.name }
            .forEach {
              metadataNode.add(DefaultMutableTreeNode(it))
              // Counts only data source nodes; metadata nodes, including those holding only an
              // error, add nothing.
              numberOfDatabases++
            }
          model.myRoot.add(metadataNode)
        }

        // Add data sources without cloud info directly to the root
        dsWithoutCloudInfo.forEach {
          model.myRoot.add(DefaultMutableTreeNode(it))
          numberOfDatabases++
        }

        model.reload()
        // Collected data is cleared after applying, so the next cycle starts empty.
        metadataToNode.clear()
        dsWithoutCloudInfo.clear()
        // Reset last, so a new startModify is accepted only after the tree and buffers are
        // settled.
        isActive.set(false)

        return numberOfDatabases
      }
    }
  }
}
