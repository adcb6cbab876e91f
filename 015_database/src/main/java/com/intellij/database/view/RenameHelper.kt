/*
 * Renames model elements and updates the elements that depend on them. Construction walks the
 * whole model once and builds a reverse map from each predecessor to the elements that list it, so
 * a rename reaches the dependents without another traversal. For source-aware elements with source
 * text, the rename runs inside model.writeSources. The source is cleared, the name and references
 * are changed, the saved text is restored, and then the model's script generator revises it.
 */
package com.intellij.database.view

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap

class RenameHelper(private val project: Project, private val model: BasicModModel) {

  private val scriptingService = ScriptGenerators.byModel(model)
  /**
   * Maps an element to the set of elements whose predecessors include it, so a repeated pair is
   * stored once. It is filled only in init, so later model changes are not reflected here.
   */
  private val revDeps = MultiMap.createSet<BasicElement, BasicElement>()

  init {
    for (e in model.basicTraverser()) {
      e.predecessors.forEach { pred ->
        if (pred != null) revDeps.putValue(pred, e)
      }
    }
  }

  fun rename(e: BasicModNamedElement, newName: String) {
    // An unchanged name returns early, so no references are touched.
    if (e.name == newName) return
    val sa = e as? BasicModSourceAware
    val src = sa?.getSourceTextOrPlaceholder()
    // The writeSources path is taken only when the element is source-aware and yields non-null
    // text. Otherwise references and name change directly.
    if (sa != null && src != null) {
      model.writeSources {
        // src was captured before this clear, so the pre-rename text is what gets restored and
        // then passed to reviseSource.
        sa.setSourceText(null)
        fixReferences(e, newName)
        e.name = newName
        sa.setSourceText(src)
        // A null from reviseSource keeps the restored text. The first BODY-kind family member, if
        // source-aware, is revised the same way.
        scriptingService.reviseSource(project, sa)?.let { sa.setSourceText(it) }
        val family = (e as BasicModSourceAware).familyOf(ObjectKind.BODY)
        (family?.firstOrNull() as? BasicModSourceAware)?.let { body ->
          scriptingService.reviseSource(project, body)?.let { body.setSourceText(it) }
        }
      }
    }
    else {
      fixReferences(e, newName)
      e.name = newName
    }
  }

  /**
   * Calls fixReference with the given name on each dependent that is a BasicModElement and skips
   * the rest. An element with no dependents does nothing.
   */
  private fun fixReferences(e: BasicElement, old: String) {
    for (u in revDeps.get(e)) {
      (u as? BasicModElement)?.fixReference(e, old)
    }
  }
}
