/*
 * Call sites can keep their log calls, but each argument is still evaluated before the empty body
 * runs.
 */
package com.norvizo.common.utils

// Logging is disabled; these functions intentionally do nothing.

fun pLog_d(msg: Any) {
}

fun pLog_e(msg: Any) {
}

fun log_d(msg: Any) {
}

fun log_d(tag: String, msg: Any) {
}

fun log_i(msg: Any) {
}
