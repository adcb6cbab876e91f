package org.ixbetec.ide.highlight.multispot

import com.intellij.ide.util.PropertiesComponent

/** A count kept in the application's properties under a key. */
class AppPropertiesCounter(private val key: String) {
    val counter: Int get() = PropertiesComponent.getInstance().getInt(key, 0)

    fun inc() {
        PropertiesComponent.getInstance().setValue(key, counter + 1, 0)
    }
}
