// Stand-in for the Rust language engine.
@file:JvmName("RsFormatArguments")
package org.ixbetec.lang.core.resolve

import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.ext.RsElement

/** What each name captured by a format string (`{name}`) resolves to at the string. */
fun resolveCapturedFormatArguments(formatString: RsLitExpr, names: Set<String>): Map<String, List<RsElement>> =
  names.associateWith { name ->
    listOfNotNull((RsResolver.resolveLocal(formatString, name) ?: RsResolver.itemInModule(RsResolver.moduleOf(formatString), name)) as? RsElement)
  }
