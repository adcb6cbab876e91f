/*
 * Fetches the licenses available for the requested product code from the holder's account model
 * and returns them in the result model.
 */
package com.intellij.platform.frontend.split.account

import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

internal class AvailableLicensesCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(lifetime: Lifetime, params: GetLicensesParams): LicenseListResultModel {
    val future = holder.model.getAvailableLicenses(params.productCode)
    // Suspends until the future finishes; a failed future rethrows its exception here.
    return future.await().toModel()
  }
}
