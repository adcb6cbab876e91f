package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import org.jdom.Element
import java.io.File

/**
 * One of the two places CMake profiles are kept in .idea/: the workspace storage (workspace.xml, this machine's profiles
 * and the auto-reload switch) and the shared storage (cmake.xml, the profiles shared with the project). Each holds
 * the profiles of its [location]; [CMakeSettings] merges the two.
 */
abstract class CMakeSettingsStorage(private val project: Project, private val location: CMakeSettings.State.Location) :
  PersistentStateComponent<Element> {
  @Volatile
  var cmakeState: CMakeSettings.State? = null

  override fun getState(): Element? = cmakeState?.let { state ->
    Element("configurations").also { root ->
      if (state.isAutoReloadEnabled) root.setAttribute("AUTO_RELOAD", "true")
      state.profiles.forEach { root.addContent(writeProfile(it)) }
    }
  }

  /** A state read after the settings were created (the file changed) is announced through them. */
  override fun loadState(state: Element) {
    val loaded = CMakeSettings.State(state.getAttributeBooleanValue("AUTO_RELOAD"), state.getChildren("configuration").map(::readProfile))
    val settings = project.serviceIfCreated<CMakeSettings>()
    val old = cmakeState
    cmakeState = loaded
    settings?.storageUpdated(old, loaded)
  }

  private fun writeProfile(profile: CMakeSettings.Profile): Element = Element("configuration").apply {
    setAttribute("PROFILE_NAME", profile.name)
    if (profile.displayName != profile.name) setAttribute("DISPLAY_NAME", profile.displayName)
    setAttribute("CONFIG_NAME", profile.buildType)
    profile.toolchainName?.let { setAttribute("TOOLCHAIN_NAME", it) }
    profile.generationOptions?.let { setAttribute("GENERATION_OPTIONS", it) }
    profile.buildOptions?.let { setAttribute("BUILD_OPTIONS", it) }
    profile.generationDir?.let { setAttribute("GENERATION_DIR", it.path) }
    if (!profile.passSystemEnvironment) setAttribute("PASS_SYSTEM_ENVIRONMENT", "false")
    if (!profile.enabled) setAttribute("ENABLED", "false")
    if (profile.noGenerator) setAttribute("NO_GENERATOR", "true")
    if (profile.fromPreset) setAttribute("FROM_PRESET", "true")
    if (profile.additionalEnvironment.isNotEmpty()) {
      addContent(Element("envs").also { envs ->
        profile.additionalEnvironment.forEach { (name, value) -> envs.addContent(Element("env").setAttribute("name", name).setAttribute("value", value)) }
      })
    }
  }

  private fun readProfile(e: Element): CMakeSettings.Profile = CMakeSettings.Profile(
    e.getAttributeValue("PROFILE_NAME"), e.getAttributeValue("DISPLAY_NAME"),
    e.getAttributeValue("CONFIG_NAME"), e.getAttributeValue("TOOLCHAIN_NAME"),
    e.getAttributeValue("GENERATION_OPTIONS"), e.getAttributeValue("PASS_SYSTEM_ENVIRONMENT") != "false",
    e.getChild("envs")?.getChildren("env")?.associate { it.getAttributeValue("name") to it.getAttributeValue("value", "") } ?: emptyMap(),
    e.getAttributeValue("GENERATION_DIR")?.let(::File), e.getAttributeValue("BUILD_OPTIONS"),
    e.getAttributeValue("ENABLED") != "false", e.getAttributeValue("NO_GENERATOR") == "true",
    location, e.getAttributeValue("FROM_PRESET") == "true")
}
