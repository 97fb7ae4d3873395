/*
 * Rebuilds ChangeFragment's navigation arguments from a Bundle, reading the keys "Field", "Text"
 * and "Value". Field falls back to 0 and Value falls back to null when absent. Text is required,
 * so a missing key or a null string throws IllegalArgumentException.
 */
package com.quarinor.ui.fragment.account

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChangeFragmentArgs(
  val Field: Int,
  val Text: String,
  val Value: String?
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChangeFragmentArgs {
      bundle.setClassLoader(ChangeFragmentArgs::class.java.classLoader)
      val __Field : Int
      if (bundle.containsKey("Field")) {
        __Field = bundle.getInt("Field")
      } else {
        __Field = 0
      }
      val __Text : String?
      if (bundle.containsKey("Text")) {
        __Text = bundle.getString("Text")
        // Checking containsKey alone is not enough, because the directions class can write a null
        // Text under this key, and that null still fails here.
        if (__Text == null) {
          throw IllegalArgumentException("Argument \"Text\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"Text\" is missing and does not have an android:defaultValue")
      }
      val __Value : String?
      if (bundle.containsKey("Value")) {
        __Value = bundle.getString("Value")
      } else {
        __Value = null
      }
      return ChangeFragmentArgs(__Field, __Text, __Value)
    }
  }
}
