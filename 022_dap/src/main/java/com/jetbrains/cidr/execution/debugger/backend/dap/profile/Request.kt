/*
 * Request categories, including values for missing, unparseable or other requests.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

enum class Request {
    LAUNCH,
    ATTACH,
    NOT_SPECIFIED,
    FAILED_TO_PARSE,
    OTHER
}
