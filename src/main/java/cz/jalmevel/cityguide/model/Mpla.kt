/*
 * Gson models of MPLA responses and errors. maskedPan turns 12345678 into ****5678, and a pan of
 * four or fewer digits is shown whole.
 */
package cz.jalmevel.cityguide.model

data class PermissionLinkRes(val embed: Boolean?, val link: String?)

data class MplaCard(val id: String, val pan: String)

/** Only the last 4 digits shown. */
val MplaCard.maskedPan: String
    get() = "*".repeat((pan.length - 4).coerceAtLeast(0)) + pan.takeLast(4)

data class MplaError(val error: String?)
