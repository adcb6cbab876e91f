// Stand-in for the host platform: conversions between the account service's results and the protocol models.
@file:JvmName("AccountModelConversions")
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.AccessTokenResultModel
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel

fun JBAccountInfoService.AccessTokenResult.toModel(): AccessTokenResultModel = AccessTokenResultModel(token, error)

fun JBAccountInfoService.LicenseListResult.toModel(): LicenseListResultModel = LicenseListResultModel(licenses, error)

fun JBAccountInfoService.AgreementAcceptanceResult.toModel(): AgreementAcceptanceResultModel = AgreementAcceptanceResultModel(recorded, error)

fun JBAccountInfoService.LoginResult.toModel(): LoginResultModel = LoginResultModel(signedIn, error)

fun LoginModeModel.fromModel(): JBAccountInfoService.LoginMode = JBAccountInfoService.LoginMode.valueOf(name)
