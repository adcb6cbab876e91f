/*
 * Singleton function that unwraps a DbDataSource to its RawDataSource. It casts to DasDataSource
 * first, so other implementations throw ClassCastException.
 */
package com.intellij.database.view

import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.psi.DbDataSource

private object UnwrapDataSourceFunction : (DbDataSource) -> RawDataSource {
  override fun invoke(it: DbDataSource) = (it as DasDataSource).unwrap()
}
