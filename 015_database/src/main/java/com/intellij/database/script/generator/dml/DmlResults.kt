package com.intellij.database.script.generator.dml

import com.intellij.database.util.DdlBuilder

/** A written statement. */
open class DmlGenerationResult(val statement: String)

/** A written select, with the builder it is in (more can be written after it). */
class SelectGenerationResult(val builder: DdlBuilder, statement: String) : DmlGenerationResult(statement)

/** A written wrapping select: where in it the wrapped statement starts (null: it is not in it as it was). */
class WrapInSelectResult(statement: String, val offset: Int?) : DmlGenerationResult(statement)
