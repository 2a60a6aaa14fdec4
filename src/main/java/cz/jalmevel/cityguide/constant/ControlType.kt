/*
 * Pairs each enum constant with a lowercase string value. INFO_DIALOG is the only constant.
 */
package cz.jalmevel.cityguide.constant

enum class ControlType(val value: String) {
    INFO_DIALOG("info_dialog")
}
