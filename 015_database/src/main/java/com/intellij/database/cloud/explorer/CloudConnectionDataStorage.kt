/*
 * Application-level service that persists cloud connection data and guards a
 * CloudConnectionDataStorageImpl with a read-write lock. Queries and getState take the read lock,
 * while loadState, update, removal and provider-driven reclassification take the write lock.
 * Mutations publish Listener events on the application message bus synchronously, so listeners run
 * while the write lock is still held. Once the component is initialized, changes to the provider
 * extension point trigger a debounced reclassification of the stored data against the providers
 * that are currently registered.
 */
package com.intellij.database.cloud.explorer

import com.intellij.database.util.RunnableWithDebounce
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic
import java.util.EventListener
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineScope
import org.jdom.Element

@Service
@State(name = "CloudConnectionData", storages = [Storage(value = "cloud_connection_data.xml")])
class CloudConnectionDataStorage(private val coroutineScope: CoroutineScope): PersistentStateComponent<Element> {

  interface Listener: EventListener {
    fun cloudConnectionDataAdded(data: CloudConnectionData) {}
    fun cloudConnectionDataRemoved(data: CloudConnectionData) {}
    fun cloudConnectionDataChanged(data: CloudConnectionData) {}
  }

  companion object {
    /**
     * With NONE, events are delivered only to subscribers of the application bus itself and are
     * not broadcast to child buses.
     */
    private val TOPIC = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)

    fun getInstance() = service<CloudConnectionDataStorage>()

    private fun notifyAdded(data: CloudConnectionData) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).cloudConnectionDataAdded(data)
    private fun notifyRemoved(data: CloudConnectionData) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).cloudConnectionDataRemoved(data)
    private fun notifyChanged(data: CloudConnectionData) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).cloudConnectionDataChanged(data)
  }

  private val delegate = CloudConnectionDataStorageImpl()
  private val lock = ReentrantReadWriteLock()

  fun getConnectionData(id: String): CloudConnectionData? = lock.read { delegate.getConnectionData(id) }
  fun getConnectionsData(): List<CloudConnectionData> = lock.read { delegate.getConnectionsData() }

  override fun getState(): Element = lock.read { delegate.getState() }

  override fun loadState(state: Element) {
    lock.write { delegate.loadState(state) }
  }

  override fun initializeComponent() {
    // If the extension point is absent, no listener is registered. Otherwise a burst of provider
    // load or unload events collapses into a single updateConnectionData run.
    CloudDataSourceProvider.EP_COLLECTOR.point?.addChangeListener(coroutineScope, RunnableWithDebounce(coroutineScope, { updateConnectionData() }))
  }

  fun removeConnectionData(target: CloudConnectionData) {
    lock.write {
      if (delegate.removeConnectionData(target)) {
        notifyRemoved(target)
      }
    }
  }

  /**
   * The delegate returns true only for a newly added entry, so that case becomes an "added" event.
   * Every other case, including an id that is already known, is published as "changed".
   */
  fun update(target: CloudConnectionData) {
    lock.write {
      if (delegate.update(target))
        notifyAdded(target)
      else
        notifyChanged(target)
    }
  }

  /**
   * The keys of the current extension instances form the set of live provider ids.
   */
  private fun updateConnectionData() {
    lock.write {
      delegate.updateConnectionData(CloudDataSourceProvider.getProviders().map { it.first }.toSet())
    }
  }
}
