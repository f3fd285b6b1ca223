/*
 * Open AndroidX ViewModel base for the app's view models, adding nothing.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
