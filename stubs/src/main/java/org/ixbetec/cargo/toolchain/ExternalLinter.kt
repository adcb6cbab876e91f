// Stand-in for the Rust toolchain.
package org.ixbetec.cargo.toolchain

import kotlinx.serialization.Serializable

/** The tool that checks a Cargo project's code. */
@Serializable
enum class ExternalLinter(val title: String) {
    CARGO_CHECK("cargo check"),
    CLIPPY("clippy"),
}
