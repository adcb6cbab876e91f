// Stand-in for the Rust language engine: a Rust file, parsed by the plain parser of RsPsi.kt.
package org.ixbetec.lang.core.psi

import com.intellij.host.HostPsiFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.ixbetec.lang.RsLanguage

class RsFile(project: Project, name: String, text: String, virtualFile: VirtualFile?) :
    HostPsiFile(project, name, text, RsLanguage, virtualFile), com.intellij.openapi.util.UserDataHolderEx {
    init {
        RsParser.parseInto(this, RsLexer.trees(RsLexer.tokenize(text)))
    }

    private val userData = java.util.concurrent.ConcurrentHashMap<com.intellij.openapi.util.Key<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getUserData(key: com.intellij.openapi.util.Key<T>): T? = userData[key] as T?

    override fun <T : Any?> putUserData(key: com.intellij.openapi.util.Key<T>, value: T?) {
        if (value == null) userData.remove(key) else userData[key] = value
    }

    override fun <T : Any?> replace(key: com.intellij.openapi.util.Key<T>, oldValue: T?, newValue: T?): Boolean = when {
        oldValue == null && newValue == null -> !userData.containsKey(key)
        oldValue == null -> userData.putIfAbsent(key, newValue as Any) == null
        newValue == null -> userData.remove(key, oldValue)
        else -> userData.replace(key, oldValue as Any, newValue as Any)
    }
}

/** Parses .rs files for the host. */
class RsFileParser : com.intellij.host.HostFileParser {
    override fun parse(project: Project, file: VirtualFile, text: String): HostPsiFile = RsFile(project, file.name, text, file)
}
