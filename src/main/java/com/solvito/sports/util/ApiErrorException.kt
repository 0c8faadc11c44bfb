/*
 * Carries an API error code and optional message as an IOException.
 */
package com.solvito.sports.util

import java.io.IOException

data class ApiErrorException(val code: Int, val msg: String?) : IOException()
