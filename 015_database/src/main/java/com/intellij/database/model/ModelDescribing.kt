/*
 * Renders database model nodes as indented plain text, with annotated markers, for a single tree
 * or for a forest of trees. Each entry point creates a CodeBuilder with four-space indentation. It
 * then picks the description service for the node's DBMS, using UNKNOWN when the node has no
 * model, and walks the node. An element prints a header line (level markers, position, name,
 * object id, content, options), then indented blocks for its comment, dependencies, properties,
 * references and child families. Families are expanded member by member, and any other node is
 * printed through toString. One Context holds the options, the builder and the described
 * collection throughout a walk.
 */
package com.intellij.database.model

import com.intellij.database.Dbms
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIdentifiedElement
import com.intellij.database.model.basic.BasicMixinElement
import com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea
import com.intellij.database.model.basic.BasicMultiLevelObject
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.families.Family
import com.intellij.database.util.CodeBuilder
import com.intellij.database.util.CodeWithMarkers
import com.intellij.database.util.common.NumberFun
import com.intellij.openapi.util.text.StringUtil

private const val indentStep = "    "
private const val eoln = '\n'

/**
 * These braces wrap the level markers, so an introspection level 2 prints as ⌈2⌉ and a missing
 * details level prints as ⌊-⌋.
 */
const val braceLAL = '⌈'
const val braceLAR = '⌉'
const val braceLDL = '⌊'
const val braceLDR = '⌋'

fun Iterable<BasicNode>.describeForest(): CodeWithMarkers<ModelDescriptionAnnotation> = describeForest(DescriptionOptions.EMPTY)

fun Iterable<BasicNode>.describeForest(options: DescriptionOptions): CodeWithMarkers<ModelDescriptionAnnotation> {
  val cb = CodeBuilder<ModelDescriptionAnnotation>()
  cb.setDefaultIndentation(indentStep)
  for (node in this) {
    describeTree(node, cb, options)
  }
  // The forest variant returns the text together with its annotation markers, while describeTree
  // returns only the plain text.
  return cb.result
}

@JvmOverloads
fun BasicNode.describeTree(options: DescriptionOptions = DescriptionOptions.EMPTY): String {
  val cb = CodeBuilder<ModelDescriptionAnnotation>()
  cb.setDefaultIndentation(indentStep)
  describeTree(this, cb, options)
  return cb.text
}

private fun describeTree(node: BasicNode, cb: CodeBuilder<ModelDescriptionAnnotation>, options: DescriptionOptions) {
  val dbms = node.model?.dbms ?: Dbms.UNKNOWN
  val service = ModelFacade.forDbms(dbms).descriptionService
  val context = DescriptionService.Context(options, cb)
  // The indent starts empty because nesting comes entirely from cb.indenting blocks.
  context.indent = ""
  describeTree(node, service, context)
}

private fun describeTree(node: BasicNode, service: DescriptionService, context: DescriptionService.Context) {
  if (node is BasicElement) {
    describeTreeRecursively(service, context, node)
  }
  else if (node is Family<*>) {
    for (element in node) {
      // The cast requires every family member to be a BasicElement; any other member would throw
      // ClassCastException.
      describeTree(element as BasicElement, service, context)
    }
  }
  else {
    val cb = context.cb
    cb.phraseLn(node.toString())
  }
}

private fun describeTreeRecursively(service: DescriptionService, context: DescriptionService.Context, e: BasicElement) {
  // The described collection is cleared first so state from the previously printed element cannot
  // leak into this one. Only then does the service consider its always-described properties.
  context.described.clear()
  service.considerAlwaysDescribedProperties(context)
  val cb = context.cb
  val withSurrogates = context.options.withSurrogates
  // For a view column whose name is both surrogate and scripted, the real name is printed instead
  // of the identity.
  val name = if (e.parent is BasicView && e.kind == ObjectKind.COLUMN && e is BasicNamedElement && e.isNameSurrogate && e.isNameScripted)
    e.realName
  else
    e.identity(withSurrogates)

  if (context.options.withLevels) {
    if (e is BasicMultiLevelObject) {
      val detailsLevel = e.detailsLevel
      // A null level prints '-'; otherwise the level number becomes a single digit character.
      val dlc = if (detailsLevel != null) NumberFun.getOneDigitChar(detailsLevel.level) else '-'
      cb.phrase("$braceLDL$dlc$braceLDR", annotation = ModelDescriptionAnnotation.MdaDetailsLevel)
    }
    if (e is BasicMultiLevelIntrospectableArea) {
      val introspectionLevel = e.explicitIntrospectionLevel
      val ilc = if (introspectionLevel != null) NumberFun.getOneDigitChar(introspectionLevel.level) else '-'
      cb.phrase("$braceLAL$ilc$braceLAR", annotation = ModelDescriptionAnnotation.MdaIntrospectionLevel)
    }
  }
  // Position 0 prints nothing, while position 3 prints [3] just before the name.
  if (withSurrogates && e is BasicArrangedElement && e.position.toInt() != 0) {
    val position = e.position.toString()
    cb.phrase("[$position]", annotation = ModelDescriptionAnnotation.MdaPosition)
  }
  cb.phrase(name, annotation = ModelDescriptionAnnotation.MdaName)
  // Long.MIN_VALUE marks an element without an id, so no #id suffix is written.
  if (withSurrogates && e is BasicIdentifiedElement && e.objectId != Long.MIN_VALUE) {
    val objectId = e.objectId.toString()
    cb.phrase("#${objectId}", annotation = ModelDescriptionAnnotation.MdaObjectId)
  }
  cb.append(":")
  // Content and options are trimmed so stray whitespace cannot break the single header line.
  val content = service.content(e, context).trim()
  val options = service.options(e, context).trim()
  cb.phrase(content)
  cb.phrase(options, annotation = ModelDescriptionAnnotation.MdaAdditionalOptions)
  cb.nl()
  val comment = e.comment
  if (!comment.isNullOrEmpty()) {
    // Control characters such as newlines are escaped, so a multi-line comment still fits on one
    // "--" line.
    val escapedComment = StringUtil.escapeStringCharacters(comment.length, comment, null, false, false, StringBuilder(comment.length))
    cb.indenting {
      cb.phraseLn("--  ", escapedComment, annotation = ModelDescriptionAnnotation.MdaComment)
    }
  }

  val dependsOnNames = service.getDependsOnNames(e, context.options.withSurrogates)
  if (dependsOnNames.isNotEmpty()) {
    cb.indenting {
      cb.phrase("^", "depends on")
      cb.phrase(dependsOnNames.joinToString())
      cb.nl()
    }
  }

  val describedProperties = service.describeProperties(e, context)
  if (describedProperties.isNotEmpty()) {
    cb.indenting {
      cb.phraseLn(".", "properties")
      cb.indenting {
        for (p in describedProperties) {
          cb.phrase(p.name)
          val v = p.value
          // the special values are marker instances, so they are compared by identity
          when {
            v === DescriptionService.NULL_STR  -> cb.phrase("is null")
            v === DescriptionService.TRUE_STR  -> cb.phrase("+")
            v === DescriptionService.FALSE_STR -> cb.phrase("-")
            else                               -> cb.phrase("=", v)
          }
          cb.nl()
        }
      }
    }
  }

  val describedReferences = service.describeReferences(e, context)
  if (describedReferences.isNotEmpty()) {
    cb.indenting {
      cb.phraseLn(".", "references")
      cb.indenting {
        for (r in describedReferences) {
          cb.phrase(r.name)
          val v = r.value
          when {
            // A null reference prints the NULL_STR marker itself with no "=" before it.
            v === DescriptionService.NULL_STR -> cb.phrase(v)
            else                              -> cb.phrase("=", v)
          }
          cb.nl()
        }
      }
    }
  }

  // Copying into a new list lets the sort below reorder families without touching the element's
  // own collection.
  val families = e.families.toMutableList()
  if (families.isNotEmpty()) {
    cb.indenting {
      if (context.options.ordered) {
        // With the ordered option, families are sorted by meta-object kind so the output does not
        // depend on storage order.
        families.sortBy { (it as Family<*>).metaObject.kind }
      }
      for (family in families) {
        // An empty family, or one holding only surrogate elements, prints no "+" header at all.
        if (!(family as Family<*>).isEmpty()) {
          // surrogate elements are not described
          @Suppress("UNCHECKED_CAST")
          val children = (family as Family<BasicElement>).jbi().filter { !(it as BasicMixinElement).isElementSurrogate }
          if (children.isNotEmpty()) {
            cb.phraseLn("+", StringUtil.pluralize(family.metaObject.kind.code()))
            for (child in children) {
              cb.indenting {
                // Each child sits one level deeper than its family header, and the recursive call
                // resets the described collection for that child.
                describeTreeRecursively(service, context, child)
              }
            }
          }
        }
      }
    }
  }
}
