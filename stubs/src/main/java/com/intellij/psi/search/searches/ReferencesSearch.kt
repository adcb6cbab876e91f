// Stand-in for the host platform: reference search over the parsed files of a scope.
package com.intellij.psi.search.searches

import com.intellij.host.HostPsiElement
import com.intellij.host.HostVirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.util.Query
import java.nio.file.Files
import java.nio.file.Path

object ReferencesSearch {
  /** The references to the element from the files of the scope (the files under the project's folder that the scope holds). */
  @JvmStatic
  fun search(element: PsiElement, scope: SearchScope): Query<PsiReference> = object : Query<PsiReference> {
    override fun findAll(): Collection<PsiReference> {
      val project = scope.project ?: element.project
      val base = project.basePath ?: return emptyList()
      val parsedExtensions = setOf(element.containingFile?.virtualFile?.extension ?: "rs")
      val files = Files.walk(Path.of(base)).use { paths ->
        paths.filter { Files.isRegularFile(it) && it.fileName.toString().substringAfterLast('.') in parsedExtensions }.toList()
      }
      val result = mutableListOf<PsiReference>()
      for (path in files.sorted()) {
        val file = HostVirtualFile.of(path)
        if (!scope.contains(file)) continue
        val psi = PsiManager.getInstance(project).findFile(file) as? HostPsiElement ?: continue
        collect(psi, element, result)
      }
      return result
    }
  }

  @JvmStatic
  fun search(element: PsiElement): Query<PsiReference> = search(element, element.useScope)

  private fun collect(e: HostPsiElement, target: PsiElement, result: MutableList<PsiReference>) {
    e.reference?.let { if (it.isReferenceTo(target)) result += it }
    for (child in e.childList) collect(child, target, result)
  }
}
