// Stand-in for the host platform: the generated code's store of its entities' type descriptions and their hashes.
package com.intellij.platform.workspace.storage.metadata.impl

import com.intellij.platform.workspace.storage.metadata.model.StorageTypeMetadata

abstract class MetadataStorageBase {
  private val metadata = HashMap<String, StorageTypeMetadata>()
  private val initialized by lazy { initializeMetadata(); initializeMetadataHash() }

  protected abstract fun initializeMetadata()

  protected abstract fun initializeMetadataHash()

  protected fun addMetadata(typeMetadata: StorageTypeMetadata) {
    metadata[typeMetadata.fqName] = typeMetadata
  }

  /** The host compares the hashes with a cache's; there is no cache here. */
  protected fun addMetadataHash(typeFqn: String, metadataHash: Int) {
  }

  fun getMetadataByTypeFqn(fqName: String): StorageTypeMetadata {
    initialized
    return metadata[fqName] ?: error("No metadata of $fqName")
  }
}
