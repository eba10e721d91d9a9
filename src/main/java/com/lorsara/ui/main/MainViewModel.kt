/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.lorsara.ui.main

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
