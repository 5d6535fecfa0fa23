/*
 * Immutable value that bundles a token, uuid and email and compares them field by field.
 */
package com.midenia.insurance.data.model

data class UserCredentials(val token: String, val uuid: String, val email: String)
