/*
 * Problem group that carries its multispot highlighting info and has no problem name.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.lang.annotation.ProblemGroup

internal class RsSecondarySpotGroup(val multispotHighlightInfo: RsMultispotUtil.MultispotHighlightingInfo) : ProblemGroup {
    override fun getProblemName(): Nothing? = null
}
