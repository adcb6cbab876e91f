// Stand-in for the host platform's protocol models: the account requests of the remote host and their answers.
package com.jetbrains.rd.ide.model

data class GetGlobalAccessTokenParams(val audience: String, val forceTokenReissue: Boolean)

data class GetOrgAccessTokenParams(val audience: String, val workspaceId: String, val forceTokenReissue: Boolean)

data class AccessTokenResultModel(val token: String?, val error: String?)

data class GetLicensesParams(val productCode: String)

data class IssueTrialLicenseParams(val productCode: String, val consentOptions: List<String>)

data class LicenseListResultModel(val licenses: List<String>, val error: String?)

data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersionString: String)

data class AgreementAcceptanceResultModel(val recorded: Boolean, val error: String?)

enum class LoginModeModel { AUTO, MANUAL }

data class LoginParams(val loginMode: LoginModeModel, val authProviderId: String?)

data class LoginResultModel(val signedIn: Boolean, val error: String?)
