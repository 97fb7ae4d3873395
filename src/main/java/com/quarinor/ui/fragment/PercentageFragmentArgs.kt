/*
 * Holds the optional tab index string passed to the percentage screen, read from a navigation
 * bundle; a missing "tabId" key yields null.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class PercentageFragmentArgs(
  val tabId: String? = null
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PercentageFragmentArgs {
      bundle.setClassLoader(PercentageFragmentArgs::class.java.classLoader)
      val __tabId : String?
      if (bundle.containsKey("tabId")) {
        __tabId = bundle.getString("tabId")
      } else {
        __tabId = null
      }
      return PercentageFragmentArgs(__tabId)
    }
  }
}
