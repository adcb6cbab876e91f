/*
 * Writes a model's documents as one YAML stream through SnakeYAML, with custom node building from
 * YaSnakeRepresenter.
 */
package com.intellij.database.model.serialization

import java.io.Writer
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

class YaSerializer {
  private val dumperOptions = DumperOptions().apply {
    indent = 4
    defaultScalarStyle = DumperOptions.ScalarStyle.PLAIN
    isAllowReadOnlyProperties = false
    isAllowUnicode = true
    // Each document is framed with explicit start and end markers.
    isExplicitStart = true
    isExplicitEnd = true
    width = 160
  }

  internal fun serialize(model: YaModel, writer: Writer) {
    val yaml = Yaml(YaSnakeRepresenter, dumperOptions)
    yaml.dumpAll(model.documents.iterator(), writer)
  }
}
