/*
 * Rebuilds the edit screen's navigation arguments from a Bundle: Text is required and must be
 * non-null, Field falls back to 0 when absent, and Value stays optional and may be null.
 */
package com.quarinor.ui.fragment.account

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditAccountFragmentArgs(val Field: Int, val Text: String, val Value: String?) :
    NavArgs {
    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): EditAccountFragmentArgs {
            // Setting the class loader first lets the bundle unmarshal its contents with this
            // app's classes.
            bundle.classLoader = EditAccountFragmentArgs::class.java.classLoader

            if (!bundle.containsKey("Text")) {
                throw IllegalArgumentException("Required argument \"Text\" is missing and does not have an android:defaultValue")
            }
            return EditAccountFragmentArgs(
                if (bundle.containsKey("Field")) bundle.getInt("Field") else 0,
                bundle.getString("Text") ?: run {
                    throw IllegalArgumentException("Argument \"Text\" is marked as non-null but was passed a null value.")
                },
                bundle.getString("Value")
            )
        }
    }
}
