/*
 * Holds the single required email argument and rebuilds it from a Bundle, throwing
 * IllegalArgumentException when the key is missing or maps to null.
 */
package com.quarinor.ui.fragment.authentication

import android.os.Bundle
import androidx.navigation.NavArgs

data class VerificationFragmentArgs(
    val email: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VerificationFragmentArgs {
            // Setting the class loader before reading lets the bundle unparcel its contents with
            // this app's classes.
            bundle.classLoader = VerificationFragmentArgs::class.java.classLoader
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return VerificationFragmentArgs(__email)
        }
    }
}
