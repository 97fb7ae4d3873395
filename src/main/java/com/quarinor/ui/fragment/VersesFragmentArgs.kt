/*
 * Rebuilds the verses screen's navigation arguments from a Bundle. It needs a Clause under
 * "clause" and a String under "scripture_name". A missing or null value raises
 * IllegalArgumentException. UnsupportedOperationException is raised if Clause is neither
 * Parcelable nor Serializable.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.quarinor.model.response.success.Clause
import java.io.Serializable

data class VersesFragmentArgs(
        val clause: Clause,
        val scriptureName: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VersesFragmentArgs {
            // Uses this class's loader so a custom Clause can be read back out of the bundle.
            bundle.setClassLoader(VersesFragmentArgs::class.java.classLoader)
            val __clause : Clause?
            if (bundle.containsKey("clause")) {
                // Tests the Clause class itself, not the stored value, so the check gives the same
                // answer for every bundle.
                if (Parcelable::class.java.isAssignableFrom(Clause::class.java) ||
                        Serializable::class.java.isAssignableFrom(Clause::class.java)) {
                    // Casting to the nullable type lets an explicit null reach the null check
                    // below instead of failing in the cast.
                    __clause = bundle.get("clause") as Clause?
                } else {
                    throw UnsupportedOperationException(Clause::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__clause == null) {
                    throw IllegalArgumentException("Argument \"clause\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"clause\" is missing and does not have an android:defaultValue")
            }
            val __scriptureName : String?
            if (bundle.containsKey("scripture_name")) {
                // The bundle key is snake_case while the property is camelCase, so the two names
                // must be kept in step by hand.
                __scriptureName = bundle.getString("scripture_name")
                if (__scriptureName == null) {
                    throw IllegalArgumentException("Argument \"scripture_name\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"scripture_name\" is missing and does not have an android:defaultValue")
            }
            return VersesFragmentArgs(__clause, __scriptureName)
        }
    }
}
