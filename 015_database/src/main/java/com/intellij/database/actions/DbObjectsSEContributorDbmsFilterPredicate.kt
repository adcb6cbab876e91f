/*
 * Wraps an untyped receiver as a DasObject predicate, casting it on each call and returning its
 * result.
 */
package com.intellij.database.actions

import com.intellij.database.model.DasObject

internal class DbObjectsSEContributorDbmsFilterPredicate(private val receiver : Any) : (DasObject) -> Boolean
{
  override fun invoke(p0: DasObject): Boolean
  {
    @Suppress("UNCHECKED_CAST")
    return (this.receiver as (DasObject) -> Boolean).invoke(p0)
  }
}
