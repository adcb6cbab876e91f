/*
 * Extension helpers for debug profile states: creating profiles with a fresh id and a unique name,
 * deep copying, replacing and filtering states, deleting by id, comparing fields, and converting
 * `BaseState` settings to and from an XML `settings` element. The mutating helpers call
 * `intIncrementModificationCount` after changing the list.
 */
@file:JvmName("CidrDebugProfileStorageKt")

package com.intellij.cidr.debugger.profiles

import com.intellij.execution.RunManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.util.JDOMUtil
import com.intellij.util.xmlb.XmlSerializer
import org.jdom.Element
import org.jetbrains.annotations.ApiStatus
import java.util.UUID

@ApiStatus.Internal
fun CidrDebugProfilesState.createProfile(desiredName: String, type: String, settings: Element?): CidrDebugProfileSettings {
  val existingId = debugProfiles.map { it.id }.toSet()
  val existingNames = debugProfiles.mapNotNull { it.name }.toSet()

  var id = UUID.randomUUID().toString()
  while (id in existingId) {
    id = UUID.randomUUID().toString()
  }

  val newSettings = CidrDebugProfileSettings()

  val name = RunManager.suggestUniqueName(desiredName, existingNames)
  newSettings.id = id
  newSettings.type = type
  newSettings.name = name
  newSettings.settings = settings
  debugProfiles.add(newSettings)
  intIncrementModificationCount()

  return newSettings
}

/**
 * The new profile takes the type's default name and its default state, serialized to XML.
 */
fun <S : BaseState> CidrDebugProfilesState.createProfile(type: CidrDebugProfileType<S>): CidrDebugProfileSettings {
  return createProfile(type.defaultDebugProfileName, type.id, serializeState(type.createDefaultState()))
}

@ApiStatus.Internal
fun CidrDebugProfilesState.copyProfile(profile: CidrDebugProfileSettings): CidrDebugProfileSettings {
  if (profile.name == null || profile.type == null) {
    throw IllegalArgumentException("Profile name and type cannot be null")
  }
  val name = RunManager.extractBaseName(profile.name!!)
  val newSettings = createProfile(name, profile.type!!, profile.settings)
  newSettings.scope = profile.scope
  newSettings.share = profile.share
  return newSettings
}

fun CidrDebugProfilesState.deleteProfile(debugProfileId: String) {
  debugProfiles.removeIf { it.id == debugProfileId }
  intIncrementModificationCount()
}

/**
 * A deep copy: each profile is copied and its `settings` element is cloned.
 */
fun CidrDebugProfilesState.copy(): CidrDebugProfilesState {
  val result = CidrDebugProfilesState()
  debugProfiles.forEach {
    result.debugProfiles.add(it.copy())
  }
  return result
}

fun CidrDebugProfileSettings.copy(): CidrDebugProfileSettings {
  val result = CidrDebugProfileSettings()
  result.scope = scope
  result.share = share
  result.id = id
  result.type = type
  result.name = name
  result.settings = settings?.clone()
  return result
}

/**
 * Clearing first makes this a full replacement, and adding copies keeps the target from sharing
 * profile objects with `state`.
 */
fun CidrDebugProfilesState.apply(state: CidrDebugProfilesState) {
  this.debugProfiles.clear()
  state.debugProfiles.forEach {
    this.debugProfiles.add(it.copy())
  }
  intIncrementModificationCount()
}

/**
 * The new state holds the same profile objects as this one, not copies.
 */
fun CidrDebugProfilesState.filter(predicate: (CidrDebugProfileSettings) -> Boolean): CidrDebugProfilesState {
  val result = CidrDebugProfilesState()
  result.debugProfiles.addAll(debugProfiles.filter(predicate))
  return result
}

/**
 * The XML settings are compared structurally with `JDOMUtil.areElementsEqual`.
 */
fun CidrDebugProfileSettings.hasSameProperties(other: CidrDebugProfileSettings): Boolean {
  return scope == other.scope && share == other.share &&
         id == other.id &&
         type == other.type &&
         name == other.name &&
         JDOMUtil.areElementsEqual(settings, other.settings)
}

/**
 * Null `settings` yields the type's empty state unchanged.
 */
fun <S : BaseState> CidrDebugProfileSettings.readState(type: CidrDebugProfileType<S>): S {
  val state = type.createEmptyState()
  settings?.let { XmlSerializer.deserializeInto(state, it) }
  return state
}

fun serializeState(state: BaseState): Element {
  val e = Element("settings")
  XmlSerializer.serializeInto(state, e)
  return e
}
