/*
 * EventBus message asking for a playback control; STOP is its only type.
 */
package com.lorsara.event

class ControlMediaEvent(val controlType: ControlType) {
    enum class ControlType { STOP }
}
