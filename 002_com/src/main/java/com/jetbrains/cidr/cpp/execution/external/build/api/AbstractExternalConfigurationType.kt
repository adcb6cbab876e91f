/*
 * Base for configuration types whose identity is only their non-empty name. Equality, hashing,
 * ordering and text all come from that name, and the final overrides keep subclasses from changing
 * this.
 */
package com.jetbrains.cidr.cpp.execution.external.build.api

import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration

import org.jetbrains.annotations.NonNls

abstract class AbstractExternalConfigurationType protected constructor(@NonNls final override val name: String) : CLionExternalConfiguration.Type {
  init {
    require(name.isNotEmpty()) { "name is empty" }
  }

  final override fun equals(other: Any?) = other is AbstractExternalConfigurationType && name == other.name

  final override fun hashCode() = name.hashCode()

  /**
   * Orders by name against any Type, so "a" sorts before "b".
   */
  final override fun compareTo(other: CLionExternalConfiguration.Type) = name.compareTo(other.name)

  final override fun toString() = name
}
