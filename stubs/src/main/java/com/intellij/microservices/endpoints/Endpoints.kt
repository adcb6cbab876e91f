// Stand-in for the host platform: the endpoints view's model of web frameworks' endpoints.
package com.intellij.microservices.endpoints

import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.microservices.url.UrlTargetInfo
import javax.swing.Icon

class EndpointType(val queryTag: String)

object EndpointTypes {
  @JvmField val HTTP_SERVER_TYPE = EndpointType("HTTP-Server")
  @JvmField val WEBSOCKET_SERVER_TYPE = EndpointType("WebSocket-Server")
}

class FrameworkPresentation(val queryTag: String, val title: String, val icon: Icon?)

/** Chooses which endpoints a provider lists. */
interface EndpointsFilter

class ModuleEndpointsFilter(val module: Module, val fromLibraries: Boolean, val fromTests: Boolean) : EndpointsFilter

/** A group of endpoints shown in the view, such as a module or a package. */
interface EndpointsModuleEntity {
  val name: String
  val icon: Icon?
}

class DefaultEndpointsModule(val module: Module) : EndpointsModuleEntity {
  override val name: String get() = module.name
  override val icon: Icon? get() = null
}

/** How a project's endpoints are grouped (microservices.endpointsProjectModel in plugin.xml). */
interface EndpointsProjectModel {
  val moduleQueryTag: String
  val moduleDisplayName: String
  val selectModulesTitle: String
  val groupByModuleTitleShort: String
  val groupByModuleTitleFull: String
  fun getModuleEntities(project: Project): Collection<EndpointsModuleEntity>
  fun isTestModule(entity: EndpointsModuleEntity): Boolean
  fun createFilter(entity: EndpointsModuleEntity, fromLibraries: Boolean, fromTests: Boolean): EndpointsFilter
  fun getModuleEntityForFile(file: PsiFile): EndpointsModuleEntity?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<EndpointsProjectModel>("com.intellij.microservices.endpointsProjectModel")
  }
}

/** Lists a framework's endpoints (microservices.endpointsProvider in plugin.xml). */
interface EndpointsProvider<G : Any, E : Any> {
  enum class Status { HAS_ENDPOINTS, AVAILABLE, UNAVAILABLE }

  val endpointType: EndpointType
  val presentation: FrameworkPresentation
  fun getStatus(project: Project): Status
  fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<G>
  fun getEndpoints(group: G): Iterable<E>
  fun isValidEndpoint(group: G, endpoint: E): Boolean
  fun getEndpointPresentation(group: G, endpoint: E): ItemPresentation
  fun getNavigationElement(group: G, endpoint: E): PsiElement? = null
  fun getDocumentationElement(group: G, endpoint: E): PsiElement? = null
  fun getModificationTracker(project: Project): ModificationTracker

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<EndpointsProvider<*, *>>("com.intellij.microservices.endpointsProvider")
  }
}

/** An endpoints provider whose endpoints are URLs. */
interface EndpointsUrlTargetProvider<G : Any, E : Any> : EndpointsProvider<G, E> {
  fun getUrlTargetInfo(group: G, endpoint: E): Iterable<UrlTargetInfo>
}
