package com.intellij.clion.west

import com.intellij.clion.west.execution.WestRunConfigurationOptions
import com.intellij.util.xmlb.XmlSerializer
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** A West configuration saved with the legacy `additionalOptions` gets them as its flash options, once. */
class WestOptionsMigrationTest {
  @Test
  fun legacyAdditionalOptionsBecomeFlashOptions() {
    val options = WestRunConfigurationOptions()
    XmlSerializer.deserializeInto(options, Element("configuration").addContent(
      Element("option").setAttribute("name", "additionalOptions").setAttribute("value", "--erase ")).addContent(
      Element("option").setAttribute("name", "flashOptions").setAttribute("value", "--runner native")))
    assertEquals("--erase --runner native", options.flashOptions)
    assertNull(options._additionalOptions)
  }
}
