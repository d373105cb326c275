/*
 * Error codes of the JS bridge's answers, sent to the page as errorCode and errorMessage.
 */
package com.norvizo.common.web

enum class JsErrorCode(val code: Int, val msg: String) {
    SUCCESS(0, "success"),
    INVALID_VERSION_CODE(1001, "invalid version code"),
    INVALID_HANDLER_NAME(1002, "invalid handler name")
}
