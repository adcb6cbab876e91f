/*
 * A project service that holds the external build targets, saves them as XML and announces changes
 * to them. Assigning targets stores copies in an unmodifiable list under a lock and publishes
 * events comparing the old and new lists; the rename listener subscribed at construction receives
 * them. getState and loadState go through serialize and deserialize, which use the top-level
 * functions below to write each target with its configurations, handing each build or clean step
 * to the control for its type. When reading, targets without a name and steps with an unknown type
 * or no child element are dropped.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration.Type
import java.util.Collections
import java.util.UUID
import kotlin.jvm.JvmStatic
import org.jdom.Element

@State(
    name = "CLionExternalBuildManager",
    storages = [Storage("customTargets.xml"), Storage(StoragePathMacros.WORKSPACE_FILE, deprecated = true)]
)
@Service(Service.Level.PROJECT)
class CLionExternalBuildManager(val project: Project) : PersistentStateComponent<Element> {
    private val lock = Any()

    /**
     * The field is volatile so readers see the newest list without taking the lock, while writers
     * serialize on the lock.
     */
    @Volatile
    private var myTargets: List<CLionExternalBuildTarget> = Collections.emptyList()

    init {
        val mbc = project.messageBus.connect()
        // Subscribing here routes the events published by the targets setter to the rename
        // listener.
        mbc.subscribe(CLionExternalBuildManagerListener.TOPIC, BuildTargetRenameListener(project))
    }

    /**
     * The list of targets configured in this build manager.
     * Attention: this list is immutable and does not reflect later changes.
     */
    var targets: List<CLionExternalBuildTarget>
        get() = myTargets
        set(list) {
            synchronized(lock) {
                val old = myTargets
                // The stored list holds each target's copy() result and is wrapped unmodifiable,
                // so callers cannot add or remove entries.
                myTargets = Collections.unmodifiableList(list.map { it.copy() })
                // Publishing while still holding the lock keeps the order of events the same as
                // the order of assignments when setters race.
                CLionExternalBuildManagerListener.publishEvents(project, old, myTargets)
            }
        }

    override fun getState(): Element = serialize(myTargets, project)

    override fun loadState(element: Element) {
        // Loading replaces the list directly and publishes no events, so listeners are not told
        // about targets read from storage.
        synchronized(lock) { myTargets = deserialize(element, project) }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): CLionExternalBuildManager = project.getService(CLionExternalBuildManager::class.java)
        fun serialize(targets: List<CLionExternalBuildTarget>, project: Project): Element {
            val root = Element("state")
            targets.forEach {
                val targetElement = serializeTarget(it, project)
                root.addContent(targetElement)
            }
            return root
        }

        fun deserialize(root: Element, project: Project): List<CLionExternalBuildTarget> {
            // Only direct "target" children are read, and mapNotNull drops the targets
            // deserializeTarget rejects.
            val children = root.getChildren("target")
            return children.mapNotNull { deserializeTarget(it, project) }
        }
    }
}

private const val TARGET_ELEMENT = "target"
private const val TARGET_ID_ATTRIBUTE = "id"
private const val TARGET_NAME_ATTRIBUTE = "name"
private const val TARGET_DEFAULT_CONFIGURATION_TYPE = "defaultType"

private const val CONFIGURATION_ELEMENT = "configuration"
private const val CONFIGURATION_ID_ATTRIBUTE = "id"
private const val CONFIGURATION_NAME_ATTRIBUTE = "name"
private const val CONFIGURATION_TOOLCHAIN_ATTRIBUTE = "toolchainName"

private const val CONFIGURATION_BUILD_ELEMENT = "build"
private const val CONFIGURATION_CLEAN_ELEMENT = "clean"
private const val CONFIGURATION_TYPE_ATTRIBUTE = "type"

private const val DEFAULT_CONFIGURATION_NAME = "Default"

internal fun serializeTarget(target: CLionExternalBuildTarget, project: Project): Element {

  val targetElement = Element(TARGET_ELEMENT)
  // The id is written as a UUID string so that deserializeId can parse it back.
  targetElement.setAttribute(TARGET_ID_ATTRIBUTE, target.id.toString())
  targetElement.setAttribute(TARGET_NAME_ATTRIBUTE, target.name)
  // The default type is written as its enum constant name, which stringToType reverses with
  // valueOf.
  targetElement.setAttribute(TARGET_DEFAULT_CONFIGURATION_TYPE, target.defaultType.name)

  for (it in target.getBuildConfigurations()) {
    val configurationElement = serializeBuildConfiguration(it, project)
    targetElement.addContent(configurationElement)
  }
  return targetElement
}

private fun serializeBuildConfiguration(configuration: CLionExternalBuildConfiguration,
                                        project: Project): Element {

  val configurationElement = Element(CONFIGURATION_ELEMENT)
  configuration.id.let { configurationElement.setAttribute(CONFIGURATION_ID_ATTRIBUTE, it.toString()) }
  configuration.name.let { configurationElement.setAttribute(CONFIGURATION_NAME_ATTRIBUTE, it) }
  // The toolchain attribute is left out when the name is null, and reading the absent attribute
  // gives null again.
  configuration.toolchainName?.let { configurationElement.setAttribute(CONFIGURATION_TOOLCHAIN_ATTRIBUTE, it) }

  val buildConfiguration = configuration.build
  if (buildConfiguration != null) {
    val buildElement = Element(CONFIGURATION_BUILD_ELEMENT)
    val configurationType = buildConfiguration.type
    buildElement.setAttribute(CONFIGURATION_TYPE_ATTRIBUTE, configurationType.name)

    // The step's content comes from the control for its type. The type name is stored on the
    // wrapper element so the reader can pick the same control.
    val externalConfigurationElement = CLionExternalConfigurationControl.getInstance(project, configurationType).serialize(buildConfiguration)
    buildElement.addContent(externalConfigurationElement)
    configurationElement.addContent(buildElement)
  }

  val cleanConfiguration = configuration.clean
  if (cleanConfiguration != null) {
    val cleanElement = Element(CONFIGURATION_CLEAN_ELEMENT)
    val configurationType = cleanConfiguration.type
    cleanElement.setAttribute(CONFIGURATION_TYPE_ATTRIBUTE, configurationType.name)

    val externalConfigurationElement = CLionExternalConfigurationControl.getInstance(project, configurationType)
      .serialize(cleanConfiguration)
    cleanElement.addContent(externalConfigurationElement)
    configurationElement.addContent(cleanElement)
  }

  return configurationElement
}

internal fun deserializeTarget(targetElement: Element,
                               project: Project): CLionExternalBuildTarget? {
  val id = deserializeId(targetElement, TARGET_ID_ATTRIBUTE)
  // A target with no name attribute is rejected here.
  val name = targetElement.getAttributeValue(TARGET_NAME_ATTRIBUTE) ?: return null
  val projectName = project.name
  // A missing or unknown default type yields null.
  val defaultType = stringToType(targetElement.getAttributeValue(TARGET_DEFAULT_CONFIGURATION_TYPE))
  val configurations = targetElement.getChildren(CONFIGURATION_ELEMENT).mapNotNull { deserializeConfiguration(it, project) }

  // A missing or unparseable id falls back to the constructor's default id.
  return if (id != null) CLionExternalBuildTarget(name, projectName, configurations, defaultType, id)
  else CLionExternalBuildTarget(name, projectName, configurations, defaultType)
}

private fun deserializeConfiguration(configurationElement: Element,
                                     project: Project): CLionExternalBuildConfiguration {
  val id = deserializeId(configurationElement, CONFIGURATION_ID_ATTRIBUTE)
  // A configuration without a name attribute is named "Default".
  val name = configurationElement.getAttributeValue(CONFIGURATION_NAME_ATTRIBUTE) ?: DEFAULT_CONFIGURATION_NAME
  val toolchainName = configurationElement.getAttributeValue(CONFIGURATION_TOOLCHAIN_ATTRIBUTE)
  val build = configurationElement.getChild("build")?.let { deserializeExternalConfiguration(it, project) }
  val clean = configurationElement.getChild("clean")?.let { deserializeExternalConfiguration(it, project) }

  // Without a stored id the constructor draws a random UUID, so the id differs on each load until
  // the state is saved again.
  return if (id != null) CLionExternalBuildConfiguration(name, build, clean, toolchainName, id)
  else CLionExternalBuildConfiguration(name, build, clean, toolchainName)
}

private fun deserializeId(element: Element, attributeName: String) =
  try {
    // An absent attribute gives null directly, and a string that is not a UUID makes fromString
    // throw, which the catch turns into null.
    element.getAttributeValue(attributeName)?.let { UUID.fromString(it) }
  }
  catch (e: IllegalArgumentException) {
    null
    // id is optional, a random one is used instead
  }
  catch (e: NumberFormatException) {
    null
  }

private fun deserializeExternalConfiguration(configurationElement: Element, project: Project): CLionExternalConfiguration? {
  val typeAttribute = configurationElement.getAttributeValue(CONFIGURATION_TYPE_ATTRIBUTE)

  val type = stringToType(typeAttribute) ?: return null

  // Only the first child is read, matching the serializer, which adds exactly one content element
  // to each build or clean wrapper.
  val externalConfigurationElement = configurationElement.children.firstOrNull() ?: return null

  return CLionExternalConfigurationControl.getInstance(project, type).deserialize(externalConfigurationElement)
}

private fun stringToType(typeString: String?) =
  typeString?.let {
    try {
      // valueOf matches constant names exactly, so a name with no matching Type constant logs a
      // warning and gives null.
      Type.valueOf(it)
    }
    catch (iae: IllegalArgumentException) {
      CPPLog.LOG.warn("External configuration of type \"$it\" is unknown. " +
                      "Known configuration types are: ${Type.values()}. " +
                      "Is the required plug-in missing?")
      null
    }
  }
