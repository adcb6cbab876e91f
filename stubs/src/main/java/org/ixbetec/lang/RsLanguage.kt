// Stand-in for the Rust language engine.
package org.ixbetec.lang

import com.intellij.lang.Language

object RsLanguage : Language("Rust")
