/*
 * Callback interface with one method for each outcome, deleteSuccess and deleteFalse.
 */
package com.lorsara.utils

interface DeleteCallback {
    fun deleteSuccess()
    fun deleteFalse()
}
