/*
 * Single-method callback interface; implementers decide what onClick does.
 */
package com.lorsara.utils

interface ConfirmDeleteCallback {
    fun onClick()
}
