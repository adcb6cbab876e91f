package com.intellij.rustrover.webLibraries.axum

import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.types.ty.TyFunctionBase

/**
 * A route handler with the HTTP methods routed to it: the function or closure it resolves to and
 * its type.
 */
data class RouterHandlerInfo(
  val target: RsElement,
  val type: TyFunctionBase,
  val methods: Set<String>,
)
