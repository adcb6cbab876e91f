/*
 * Holds the saved settings of a database script run configuration: an inline script text or a list
 * of file paths, chosen by the mode, plus the data sources and namespaces to run against. The
 * delegated BaseState properties are written as XML through the annotations, with files and
 * targets as repeated elements and no wrapping tag.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.execution.configurations.LocatableRunConfigurationOptions
import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection

class DatabaseScriptRunConfigurationOptions : LocatableRunConfigurationOptions() {

  @get:Tag("script-mode")
  var mode: Mode by enum(Mode.TEXT)

  @get:Tag("script-text")
  var text: String? by string()

  @get:Property(surroundWithTag = false)
  @get:XCollection(elementName = "script-file")
  var files: MutableList<String> by list()

  @get:Property(surroundWithTag = false)
  @get:XCollection
  var targets: MutableList<Target> by list()

  @Tag("data-source")
  class Target() : BaseState() {
    @get:Attribute("id")
    var dataSourceId: String? by string()

    @get:Attribute
    var namespace: String? by string()

    // Fills both attributes of a target. The no-argument constructor remains for building empty
    // instances.
    constructor(dataSourceId: String?, namespace: String?) : this() {
      this.dataSourceId = dataSourceId
      this.namespace = namespace
    }
  }

  enum class Mode {
    TEXT,
    FILE
  }
}
