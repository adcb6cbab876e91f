/*
 * Declares the project-level service that multispot highlighting uses to map a highlight to its
 * range-marker ID and to get a problem group for a data model shown in an editor.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.ixbetec.lang.utils.RsProblemGroup

interface RsMultispotSupportService {
    companion object {
        fun getInstance(project: Project): RsMultispotSupportService = project.service()
    }

    /**
     * Callers of both methods must hold a read lock.
     */
    @RequiresReadLock
    fun getRangeMarkerId(highlight: HighlightInfo): Long?

    @RequiresReadLock
    fun getProblemGroup(
        project: Project,
        editor: Editor,
        model: RsMultispotDataModel,
    ): RsProblemGroup?
}
