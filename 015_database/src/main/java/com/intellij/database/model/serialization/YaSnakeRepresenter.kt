/*
 * Tells SnakeYAML how to turn documents, elements and Version values into YAML nodes. Documents
 * get the DOCUMENT tag and elements a tag made from their upper-cased kind. Each maps to
 * Properties plus either Head or Children.
 */
package com.intellij.database.model.serialization

import com.intellij.database.util.Version
import com.intellij.openapi.util.text.StringUtil
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.Tag
import org.yaml.snakeyaml.representer.Represent
import org.yaml.snakeyaml.representer.Representer

object YaSnakeRepresenter : Representer(DumperOptions()) {
  val documentTag = Tag("DOCUMENT")

  init {
    addClassTag(YaDocument::class.java, documentTag)
    representers[YaDocument::class.java] = YaDocumentRep()
    representers[YaElement::class.java] = YaElementRep()
    // Version values go through StringRep, so they appear as their toString text.
    representers[Version::class.java] = StringRep()
  }

  private class YaDocumentRep : Represent {
    override fun representData(data: Any?): Node {
      val d = data as YaDocument
      val map = mapOf("Properties" to d.properties, "Head" to d.head)
      return representMapping(documentTag, map, DumperOptions.FlowStyle.BLOCK)
    }
  }

  private class YaElementRep : Represent {
    override fun representData(data: Any?): Node {
      val e = data as YaElement
      val map = mapOf("Properties" to e.properties, "Children" to e.children)
      // Elements without children print inline in flow style, and those with children print in
      // block style.
      return representMapping(Tag(StringUtil.toUpperCase(e.kind)), map, if (e.children.isEmpty()) DumperOptions.FlowStyle.FLOW else DumperOptions.FlowStyle.BLOCK    )
    }
  }

  private class StringRep : Represent {
    override fun representData(data: Any?): Node {
      return represent(data.toString())
    }

  }
}
