// Stand-in for the Rust language engine's rustup tool.
package org.ixbetec.cargo.toolchain.tools

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.nio.file.Files
import org.ixbetec.cargo.toolchain.RsToolchainBase

/** The rustup of a toolchain. */
class Rustup(val toolchain: RsToolchainBase) {
    companion object {
        /**
         * Installing rustup means downloading it, which the stand-in does not do: it answers with a rustup already on
         * this machine (next to a suggested toolchain), or null.
         */
        suspend fun installRustup(project: Project): Rustup? {
            val toolchain = RsToolchainBase.suggest(project.basePath?.let { java.nio.file.Path.of(it) })
            if (toolchain != null && Files.isExecutable(toolchain.location.resolve("rustup"))) return Rustup(toolchain)
            Logger.getInstance(Rustup::class.java).warn("rustup is not installed and cannot be downloaded here")
            return null
        }
    }
}
