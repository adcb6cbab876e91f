/*
 * Holds connection data in two lists: connectionsData for entries whose provider can create them,
 * and unknownConnectionData for entries that are kept only so they survive a save. State moves
 * between objects by saving one into a fresh "cloud" element and loading that element into
 * another. updateConnectionData rebuilds both lists whenever the provider set changes, and
 * getState writes both lists, so data whose provider is missing is not lost. Callers must
 * synchronize access, because the unknown list is a plain mutable list.
 */
package com.intellij.database.cloud.explorer

import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.util.containers.ContainerUtil
import org.jdom.Element

class CloudConnectionDataStorageImpl {
  private var connectionsData = ContainerUtil.createLockFreeCopyOnWriteList<CloudConnectionData>()
  private var unknownConnectionData = mutableListOf<CloudConnectionData>()

  fun getConnectionData(id: String) = findById(id)
  fun removeConnectionData(target: CloudConnectionData): Boolean {
    val id = target.id
    // The `||` short-circuits, so the unknown list is searched only when no known entry with that
    // id was removed.
    return connectionsData.removeIf { it.id == id }  || unknownConnectionData.removeIf { it.id == id }
  }

  fun getConnectionsData() = connectionsData.toList()
  /**
   * Returns true only when the target was appended to one of the lists. An existing known id
   * leaves the stored object untouched, and an existing unknown id has the target's state copied
   * into it.
   */
  fun update(target: CloudConnectionData): Boolean {
    val existingConnection = findById(target.id)
    if (existingConnection != null) {
      // already registered: reported to the caller as a change
      return false
    }
    val existingUnknown = unknownConnectionData.firstOrNull { it.id == target.id }
    if (existingUnknown == null) {
      // Unknown data is expected to arrive only through loadState or reclassification, so
      // receiving one here is logged as an error, but the data is still kept.
      if (target is UnknownCloudConnectionData) {
        log.error("Trying to add unknown cloud connection data: ${target.cloudProviderId}, ${target.id}")
        addToUnknown(target)
      } else {
        add(target)
      }
      return true
    }
    existingUnknown.load(target.save(createCloudElementContainer()))
    return false
  }

  /**
   * Example: if provider "p" is unloaded, each known entry of "p" becomes an
   * UnknownCloudConnectionData copy. When "p" returns, those unknown entries are recreated by the
   * provider, their state is copied in, and they move back to the known list. An entry also stays
   * unknown if its provider id is ambiguous, because createConnectionData then returns null.
   */
  fun updateConnectionData(existingProvidersId: Set<String>) {
    val newConnectionData = mutableListOf<CloudConnectionData>()
    val newUnknownConnectionData = mutableListOf<CloudConnectionData>()
    for (connectionData in connectionsData) {
      val existingProvider = existingProvidersId.contains(connectionData.cloudProviderId)
      if (!existingProvider) {
        newUnknownConnectionData.add(createUnknown(connectionData))
      } else {
        val loadedConnectionData = CloudDataSourceProvider.createConnectionData(connectionData.cloudProviderId)
        if (loadedConnectionData == null) {
          newUnknownConnectionData.add(createUnknown(connectionData))
        } else {
          newConnectionData.add(copyState(loadedConnectionData, connectionData))
        }
      }
    }
    for (connectionData in unknownConnectionData) {
      val existingProvider = existingProvidersId.contains(connectionData.cloudProviderId)
      if (existingProvider) {
        val loadedConnectionData = CloudDataSourceProvider.createConnectionData(connectionData.cloudProviderId)
        if (loadedConnectionData == null) {
          newUnknownConnectionData.add(connectionData)
        } else {
          newConnectionData.add(copyState(loadedConnectionData, connectionData))
        }
      }
      else {
        newUnknownConnectionData.add(connectionData)
      }
    }

    connectionsData = newConnectionData
    unknownConnectionData = newUnknownConnectionData
  }

  fun getState(): Element {
    val result = Element("clouds")
    for (connectionData in connectionsData) {
      result.addContent(connectionData.save(createCloudElementContainer()))
    }
    for (connectionData in unknownConnectionData) {
      result.addContent(connectionData.save(createCloudElementContainer()))
    }
    return result
  }

  /**
   * Each "cloud" child needs both a cloudProviderId attribute and an id attribute, or it is
   * skipped with a warning. Children with a missing or duplicated provider are wrapped as unknown
   * data loaded from the same element.
   */
  fun loadState(state: Element) {
    connectionsData.clear()
    unknownConnectionData.clear()
    for (element in state.getChildren("cloud")) {
      val providerId = element.getAttributeValue("cloudProviderId")
      if (providerId == null) {
        log.warn("Cloud provider id is not specified")
        continue
      }
      val connectionDataId = element.getAttributeValue("id")
      if (connectionDataId == null) {
        log.warn("Cloud id is not specified")
        continue
      }
      val connectionData = CloudDataSourceProvider.createConnectionData(providerId)?.load(element)
      if (connectionData == null) {
        log.warn("Failed to load cloud connection data for provider '$providerId'")
        addToUnknown(UnknownCloudConnectionData(providerId, connectionDataId).load(element))
      } else {
        add(connectionData)
      }
    }
  }

  private fun add(data: CloudConnectionData) {
    connectionsData.add(data)
  }

  private fun findById(id: String): CloudConnectionData? {
    return connectionsData.firstOrNull { it.id == id }
  }

  private fun createCloudElementContainer() = Element("cloud")

  private fun addToUnknown(data: CloudConnectionData) {
    unknownConnectionData.add(data)
  }

  /**
   * Keeps the original provider id and id so that a later reclassification and a later save can
   * still match the entry.
   */
  private fun createUnknown(from: CloudConnectionData): CloudConnectionData =
    copyState(UnknownCloudConnectionData(from.cloudProviderId, from.id), from)

  /**
   * Mutates and returns `to`. Any field that `from.save` does not write is not transferred.
   */
  private fun copyState(to: CloudConnectionData, from: CloudConnectionData): CloudConnectionData =
    to.apply { load(from.save(createCloudElementContainer())) }
}

private val log = fileLogger()
