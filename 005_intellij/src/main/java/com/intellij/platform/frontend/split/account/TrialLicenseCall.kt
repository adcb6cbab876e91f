/*
 * Asks the holder's account model to issue a trial license for the product with the given consent
 * options and returns the resulting license list.
 */
package com.intellij.platform.frontend.split.account

import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

internal class TrialLicenseCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(lifetime: Lifetime, params: IssueTrialLicenseParams): LicenseListResultModel {
    val future = holder.model.issueTrialLicense(params.productCode, params.consentOptions)
    // The coroutine suspends until issuing finishes, then converts the licenses.
    return future.await().toModel()
  }
}
