/*
 * Puts a gutter marker with the Axum icon on async Rust functions for which findRoutersForFunction
 * returns a non-empty result. The marker is built by AxumHandlerLineMarkerBuilder and anchored on
 * the function's identifier. Once a marker has been added, a usage counter is logged for the
 * containing file, but only when that file is an RsFile.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.psi.PsiElement
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import com.intellij.rustrover.webLibraries.RsWebLibrariesCounters
import com.intellij.rustrover.webLibraries.icons.RustroverWebLibrariesIcons
import javax.swing.Icon
import org.jetbrains.annotations.Nls
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.ext.isAsync

class AxumLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun getIcon(): Icon = RustroverWebLibrariesIcons.Axum

    override fun getName(): @Nls(capitalization = Nls.Capitalization.Sentence) String {
        return RsWebLibrariesBundle.message("axum.line.marker.gutter.name")
    }

    override fun collectNavigationMarkers(
        element: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
        // Anything that is not a function, or is a function that is not async, returns before the
        // router lookup, so no marker is added and nothing is logged.
        if (element !is RsFunction) return
        if (!element.isAsync) return

        val anchor = element.identifier

        val routers = findRoutersForFunction(element)
        // An empty router list means no marker is added and the file counter is not logged.
        if (routers.isEmpty()) return

        result += AxumHandlerLineMarkerBuilder(element).build(anchor)

        (element.containingFile as? RsFile)?.let {
            RsWebLibrariesCounters.logLineMarkerWasComputedForFile(it)
        }
    }
}
