// Stand-in for the host platform: the endpoints view, URL resolution, references, line markers, URL inlays and client generation, as typed commands.
package com.intellij.host

import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.microservices.client.generator.ClientGenerator
import com.intellij.microservices.endpoints.EndpointsProjectModel
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasHttpMethod
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasRequestBody
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.microservices.url.inlay.UrlPathInlayHintsProviderSemElement
import com.intellij.microservices.url.inlay.UrlPathInlayLanguagesProvider
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.ReferenceProvidersRegistry
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.semantic.SemService
import java.io.PrintStream

object HostMicroservices {
  /** The schema reference the host gives a body whose schema it does not know. */
  private const val SCHEMA_STUB = "#/components/schemas/__SchemaDefinitionStub"

  /** `file:line` of an element (1-based line). */
  @JvmStatic
  fun location(element: PsiElement?): String {
    val file = element?.containingFile as? HostPsiFile ?: return "?"
    val line = file.fileText.substring(0, element.textRange.startOffset).count { it == '\n' } + 1
    return "${file.name}:$line"
  }

  private fun describe(element: PsiElement?): String {
    val text = element?.text?.lineSequence()?.firstOrNull()?.trim() ?: return "nothing"
    return "'${text.take(60)}' (${location(element)})"
  }

  /** The typed command `endpoints [libraries] [tests]`: the endpoints every provider lists, per module of every project model. */
  @JvmStatic
  fun endpoints(project: HostProject, argument: String, out: PrintStream) {
    val fromLibraries = "libraries" in argument
    val fromTests = "tests" in argument
    for (raw in EndpointsProvider.EP_NAME.extensionList) {
      @Suppress("UNCHECKED_CAST") val provider = raw as EndpointsProvider<Any, Any>
      val status = provider.getStatus(project)
      out.println("${provider.presentation.title} (${provider.endpointType.queryTag}): $status")
      if (status == EndpointsProvider.Status.UNAVAILABLE) continue
      for (model in EndpointsProjectModel.EP_NAME.extensionList) {
        for (entity in model.getModuleEntities(project)) {
          val filter = model.createFilter(entity, fromLibraries, fromTests)
          for (group in provider.getEndpointGroups(project, filter)) {
            for (endpoint in provider.getEndpoints(group)) {
              if (!provider.isValidEndpoint(group, endpoint)) continue
              val presentation = provider.getEndpointPresentation(group, endpoint)
              out.println("  [${entity.name}] ${presentation.presentableText} -> ${describe(provider.getNavigationElement(group, endpoint))}")
            }
          }
        }
      }
    }
  }

  /** The typed command `url [METHOD] URL`: the endpoints the project's URL resolvers find for the URL. */
  @JvmStatic
  fun url(project: HostProject, argument: String, out: PrintStream) {
    val parts = argument.split(' ').filter { it.isNotEmpty() }
    val method = parts.firstOrNull()?.takeIf { parts.size > 1 }
    val url = parts.lastOrNull() ?: run { out.println("usage: url [METHOD] URL"); return }
    val parsed = UrlPksParser().parseFullUrl(PartiallyKnownString(url))
    val request = UrlResolveRequest(parsed.scheme, parsed.authority, parsed.urlPath, method)
    val targets = UrlResolverFactory.resolversFor(project).flatMap { it.resolve(request) }
    if (targets.isEmpty()) out.println("no endpoint for $argument")
    targets.forEach { out.println(present(it)) }
  }

  private fun present(target: UrlTargetInfo): String {
    val path = target.path.getPresentation().let { if (it.startsWith("/")) it else "/$it" }
    val query = target.queryParameters.joinToString("&") { it.name }.let { if (it.isEmpty()) "" else "?$it" }
    val accepts = if (target.contentTypes.isEmpty()) "" else " accepts ${target.contentTypes.sorted().joinToString(", ")}"
    return "${target.methods.sorted().joinToString("|")} $path$query$accepts -> ${describe(target.resolveToPsiElement())}"
  }

  private fun openFile(project: Project, out: PrintStream): Pair<Editor, PsiFile>? {
    val editor = HostEditorArea.selectedEditor(project) ?: run { out.println("no open editor"); return null }
    val file = FileDocumentManager.getInstance().getFile(editor.document)?.let { PsiManager.getInstance(project).findFile(it) }
      ?: run { out.println("no file in the editor"); return null }
    return editor to file
  }

  private fun elements(root: PsiElement): List<PsiElement> {
    val result = mutableListOf<PsiElement>()
    fun walk(e: PsiElement) {
      result += e
      ((e as? HostPsiElement)?.childList ?: e.children.toList()).forEach { walk(it) }
    }
    walk(root)
    return result
  }

  /** The typed command `references`: the references that contributors give in the open file, and what they resolve to. */
  @JvmStatic
  fun references(project: HostProject, argument: String, out: PrintStream) {
    val (_, file) = openFile(project, out) ?: return
    for (element in elements(file)) {
      for (ref in ReferenceProvidersRegistry.getReferencesFromProviders(element)) {
        val text = ref.rangeInElement.substring(element.text)
        val at = location(element)
        if (ref is UrlPathReference) {
          val ctx = ref.context.resolved()
          val url = ctx.selfPaths.joinToString(", ") { it.getPresentation().let { p -> if (p.startsWith("/")) p else "/$p" } }
          val methodsAndUrl = (ctx.methods.sorted().joinToString("|") + " " + url).trim()
          if (ctx.isDeclaration) out.println("$at '$text': declares $methodsAndUrl")
          else {
            val targets = ref.resolveTargets()
            out.println("$at '$text': $methodsAndUrl -> " +
                        if (targets.isEmpty()) "no endpoint" else targets.joinToString("; ") { describe(it.resolveToPsiElement()) })
          }
        } else out.println("$at '$text' -> ${describe(ref.resolve())}")
      }
    }
  }

  /** The typed command `linemarkers`: the gutter markers of the open file, with their tooltips. */
  @JvmStatic
  fun lineMarkers(project: HostProject, argument: String, out: PrintStream) {
    val (_, file) = openFile(project, out) ?: return
    for (marker in LineMarkerProvider.collectForFile(file)) {
      out.println("${location(marker.element)} ${marker.accessibleName}: ${marker.lineMarkerTooltip}")
    }
    for (contributor in com.intellij.execution.lineMarker.RunLineMarkerContributor.EP_NAME.extensionList) {
      for (element in elements(file)) {
        val info = contributor.getSlowInfo(element) ?: continue
        out.println("${location(element)} run: ${info.tooltipProvider.apply(element)} (${info.actions.joinToString { it.templateText }})")
      }
    }
  }

  /** The typed command `inlays`: the URL inlay hints of the open file. */
  @JvmStatic
  fun inlays(project: HostProject, argument: String, out: PrintStream) {
    val (editor, file) = openFile(project, out) ?: return
    val providers = UrlPathInlayLanguagesProvider.EP_NAME.extensionList.filter { file.language in it.languages }
    val sem = SemService.getSemService(project)
    for (element in elements(file)) {
      for (candidate in providers.flatMap { it.getPotentialElementsWithHintsProviders(element) }.distinct()) {
        for (semElement in sem.getSemElements(UrlPathInlayHintsProviderSemElement.INLAY_HINT_SEM_KEY, candidate)) {
          for (hint in semElement.getInlayHints()) {
            out.println("${location(candidate)} ${hint.getStyle()}: ${hint.getPresentation(editor, PresentationFactory(editor)).text.trim()}")
          }
        }
      }
    }
  }

  /** The typed command `client`: client code from every generator for the HTTP endpoints the providers list. */
  @JvmStatic
  fun client(project: HostProject, argument: String, out: PrintStream) {
    val paths = LinkedHashMap<String, MutableList<OasOperation>>()
    for (raw in EndpointsProvider.EP_NAME.extensionList) {
      @Suppress("UNCHECKED_CAST") val provider = raw as? EndpointsUrlTargetProvider<Any, Any> ?: continue
      if (provider.getStatus(project) == EndpointsProvider.Status.UNAVAILABLE) continue
      for (model in EndpointsProjectModel.EP_NAME.extensionList) for (entity in model.getModuleEntities(project)) {
        for (group in provider.getEndpointGroups(project, model.createFilter(entity, false, false))) {
          for (target in provider.getEndpoints(group).flatMap { provider.getUrlTargetInfo(group, it) }) {
            val path = target.path.getPresentation().let { if (it.startsWith("/")) it else "/$it" }
            val params = target.path.segments.filterIsInstance<UrlPath.PathSegment.Variable>()
              .map { OasParameter(it.variableName ?: "value", OasParameterIn.PATH, OasSchema(OasSchemaType.STRING)) } +
              target.queryParameters.map { OasParameter(it.name, OasParameterIn.QUERY, OasSchema(OasSchemaType.STRING)) }
            for (method in target.methods.sorted()) {
              val oasMethod = OasHttpMethod.entries.firstOrNull { it.name == method } ?: continue
              val body = target.contentTypes.takeIf { it.isNotEmpty() }
                ?.let { types -> OasRequestBody(types.sorted().associateWith { OasSchema(reference = SCHEMA_STUB) }) }
              paths.getOrPut(path) { mutableListOf() } += OasOperation(oasMethod, null, params, body)
            }
          }
        }
      }
    }
    val specification = OpenApiSpecification(paths.map { (path, operations) -> OasEndpointPath(path, operations) })
    for (generator in ClientGenerator.EP_NAME.extensionList) {
      val example = generator.generate(project, specification)
      out.println("${generator.getTitle()} (.${example.fileExtension}):")
      out.println(example.text)
    }
  }
}
