/*
 * Defines a Fragment extension that returns its NavController through NavHostFragment.
 */
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController {
  return NavHostFragment.findNavController(this)
}
