/*
 * Records acceptance of an agreement document by passing the request's product code, document name
 * and version to the holder's account model.
 */
package com.intellij.platform.frontend.split.account

import com.intellij.ide.gdpr.Version
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

internal class AgreementRecordCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(lifetime: Lifetime, params: RecordAgreementAcceptanceParams): AgreementAcceptanceResultModel {
    // The accepted version arrives as text and is parsed into a Version first.
    val future = holder.model.recordAgreementAcceptance(params.productCode, params.documentName, Version.fromString(params.acceptedVersionString))
    return future.await().toModel()
  }
}
