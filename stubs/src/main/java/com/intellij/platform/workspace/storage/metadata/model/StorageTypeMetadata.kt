// Stand-in for the host platform: the description of the entities' types the generated code gives (for the host's cache checks).
package com.intellij.platform.workspace.storage.metadata.model

import com.intellij.platform.workspace.storage.ConnectionId

sealed interface StorageTypeMetadata {
  val fqName: String
}

class EntityMetadata(override val fqName: String, val properties: List<OwnPropertyMetadata>, val supertypes: List<String>,
                     val extProperties: List<ExtPropertyMetadata>, val entityDataFqName: String, val isAbstract: Boolean) : StorageTypeMetadata

sealed class FinalClassMetadata : StorageTypeMetadata {
  class ObjectMetadata(override val fqName: String, val properties: List<OwnPropertyMetadata>, val supertypes: List<String>) : FinalClassMetadata()
  class KnownClass(override val fqName: String) : FinalClassMetadata()
}

class OwnPropertyMetadata(val name: String, val valueType: ValueTypeMetadata, val withDefault: Boolean, val isOpen: Boolean,
                          val isKey: Boolean, val isComputable: Boolean)

class ExtPropertyMetadata(val name: String, val valueType: ValueTypeMetadata, val withDefault: Boolean, val isComputable: Boolean,
                          val isOpen: Boolean, val receiverFqn: String)

sealed class ValueTypeMetadata {
  sealed class SimpleType : ValueTypeMetadata() {
    class PrimitiveType(val type: String, val isNullable: Boolean) : SimpleType()
    class CustomType(val typeMetadata: StorageTypeMetadata, val isNullable: Boolean) : SimpleType()
  }

  class ParameterizedType(val generic: SimpleType.PrimitiveType, val primitiveTypes: List<ValueTypeMetadata>) : ValueTypeMetadata()

  class EntityReference(val entityFqName: String, val isChild: Boolean, val connectionType: ConnectionId.ConnectionType,
                        val isNullable: Boolean) : ValueTypeMetadata()
}
