package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import org.jdom.Element
import java.util.Collections
import kotlin.jvm.JvmStatic

@State(
    name = "CLionExternalBuildManager",
    storages = [Storage("customTargets.xml"), Storage(StoragePathMacros.WORKSPACE_FILE, deprecated = true)]
)
@Service(Service.Level.PROJECT)
class CLionExternalBuildManager(val project: Project) : PersistentStateComponent<Element> {
    private val lock = Any()

    @Volatile
    private var myTargets: List<CLionExternalBuildTarget> = Collections.emptyList()

    init {
        val mbc = project.messageBus.connect()
        // The rename listener is registered with the service itself, so run configurations follow
        // renames for as long as the project is open.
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
                // Elements are copied so later changes by the caller cannot alter stored targets;
                // the lock keeps the old/new pair consistent for event publishing.
                myTargets = Collections.unmodifiableList(list.map { it.copy() })
                CLionExternalBuildManagerListener.publishEvents(project, old, myTargets)
            }
        }

    override fun getState(): Element = serialize(myTargets, project)

    override fun loadState(element: Element) {
        // Loading replaces the list without publishing events, so listeners are not told of loaded
        // targets.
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
            val children = root.getChildren("target")
            // Target elements that fail to deserialize are dropped instead of failing the whole
            // load.
            return children.mapNotNull { deserializeTarget(it, project) }
        }
    }
}
