package com.intellij.platform.frontend.split.account

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.framework.IProtocol
import kotlinx.coroutines.coroutineScope

/**
 * Holds the account service's model and answers the host's account requests on a connection's
 * protocol through it.
 */
internal class AccountModelHolder(val model: JBAccountInfoService) {
  fun bind(protocol: IProtocol) {
    protocol.set("idToken") { _, _: Unit -> coroutineScope { IdTokenCall(this@AccountModelHolder)(this) } }
    protocol.set("globalAccessToken", GlobalAccessTokenCall(this)::invoke)
    protocol.set("orgAccessToken", OrgAccessTokenCall(this)::invoke)
    protocol.set("licenses", AvailableLicensesCall(this)::invoke)
    protocol.set("trialLicense", TrialLicenseCall(this)::invoke)
    protocol.set("agreement", AgreementRecordCall(this)::invoke)
    protocol.set("login", LoginSessionCall(this)::invoke)
  }
}
