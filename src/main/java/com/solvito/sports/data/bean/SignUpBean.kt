/*
 * Pairs a sign-up mnemonic string with a token; either may be null.
 */
package com.solvito.sports.data.bean

data class SignUpBean(val mnemonicStr: String?, val token: String?)
