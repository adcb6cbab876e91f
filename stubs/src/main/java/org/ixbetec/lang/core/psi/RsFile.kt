// Stand-in for the Rust language engine: a Rust file, parsed by the plain parser of RsPsi.kt.
package org.ixbetec.lang.core.psi

import com.intellij.host.HostPsiFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.ixbetec.lang.RsLanguage

class RsFile(project: Project, name: String, text: String, virtualFile: VirtualFile?) :
    HostPsiFile(project, name, text, RsLanguage, virtualFile) {
    init {
        RsParser.parseInto(this, RsLexer.trees(RsLexer.tokenize(text)))
    }
}

/** Parses .rs files for the host. */
class RsFileParser : com.intellij.host.HostFileParser {
    override fun parse(project: Project, file: VirtualFile, text: String): HostPsiFile = RsFile(project, file.name, text, file)
}
