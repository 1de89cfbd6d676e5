/*
 * A title paired with its displayed value, both held as text.
 */
package feature.common.loan.domain.model

data class MutationItem(val title: String, val value: String)
