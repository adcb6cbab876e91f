/*
 * Handles documentation links that name a database substitute section by giving back an updater
 * that refreshes a database element documentation target in two steps.
 */
package com.intellij.database.psi.documentation

import com.intellij.database.run.ui.DbDocumentationHelper
import com.intellij.platform.backend.documentation.ContentUpdater
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationTarget
import kotlinx.coroutines.flow.flow

class DbDocumentationLinkHandler : DocumentationLinkHandler {
  override fun contentUpdater(target: DocumentationTarget, url: String): ContentUpdater? {
    // Links without such a section, or targets of another type, get null and no updater.
    val section = DbDocumentationHelper.extractDbSubstituteSection(url) ?: return null
    val dbTarget = target as? DbElementDocumentationTarget<*> ?: return null
    return ContentUpdater {
      flow {
        // The connecting content is emitted first and is then followed by the loaded substitution
        // for the same section.
        emit(DbElementDocumentationTarget.substituteConnecting(it, section))
        emit(DbElementDocumentationTarget.loadAndSubstitute(it, dbTarget, section))
      }
    }
  }
}
