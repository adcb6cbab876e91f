package org.ixbetec.ide.experiments

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue

/** Features that are switched on and off by registry keys (declared with their defaults in plugin.xml). */
object RsExperiments {
    val LEARN_RUST_PROMOTION: RegistryValue get() = Registry.get("org.ixbetec.learn.rust.promotion")
}
