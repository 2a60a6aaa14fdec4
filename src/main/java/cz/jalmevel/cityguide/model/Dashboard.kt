/*
 * Value types for Config: the dashboard footer's column count, and a default location with its
 * use-current-location flag.
 */
package cz.jalmevel.cityguide.model

data class Dashboard(val footerColumnCount: Int)

data class DefaultLocation(val lat: Double, val lng: Double, val useCurrentLocation: Boolean)
