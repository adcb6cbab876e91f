// Stand-in for the Rust language engine's toolchain: a folder holding cargo and rustc.
package org.ixbetec.cargo.toolchain

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** A Rust toolchain: the folder of its cargo and rustc programs. */
open class RsToolchainBase(val location: Path) {
    /** Whether the folder holds both programs. */
    fun looksLikeValidToolchain(): Boolean = hasExecutable("cargo") && hasExecutable("rustc")

    private fun hasExecutable(name: String): Boolean =
        Files.isExecutable(location.resolve(name)) || Files.isExecutable(location.resolve("$name.exe"))

    override fun toString(): String = "RsToolchain($location)"

    companion object {
        /**
         * The first folder with a cargo program: rustup's ~/.cargo/bin, then the folders of PATH; null when there is
         * none. The project folder does not change the choice here.
         */
        fun suggest(projectDir: Path?): RsToolchainBase? {
            val folders = listOf(Path.of(System.getProperty("user.home"), ".cargo", "bin")) +
                System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotBlank() }.map { Path.of(it) }
            return folders.map(::RsToolchainBase).firstOrNull { it.hasExecutable("cargo") }
        }
    }
}
