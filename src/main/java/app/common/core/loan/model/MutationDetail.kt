/*
 * Pairs a title with its value, both as plain strings.
 */
package app.common.core.loan.model

data class MutationDetail(val title: String, val value: String)
