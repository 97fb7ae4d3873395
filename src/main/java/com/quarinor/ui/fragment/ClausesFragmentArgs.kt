/*
 * Holds the two required arguments of the clauses screen and rebuilds them from a Bundle.
 * fromBundle throws IllegalArgumentException when either key is missing or the scripture is null.
 * It throws UnsupportedOperationException when Scripture is neither Parcelable nor Serializable.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.quarinor.model.response.success.Scripture
import java.io.Serializable

data class ClausesFragmentArgs(
    val scripture: Scripture,
    val testamentId: Int
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClausesFragmentArgs {
            // The bundle's class loader is set to this app's loader so that the stored Scripture
            // can be unmarshalled into its own class.
            bundle.classLoader = ClausesFragmentArgs::class.java.classLoader
            val __scripture : Scripture?
            if (bundle.containsKey("scripture")) {
                // A plain cast from the bundle is only valid for Parcelable or Serializable types,
                // so any other type fails here before the read.
                if (Parcelable::class.java.isAssignableFrom(Scripture::class.java) || Serializable::class.java.isAssignableFrom(Scripture::class.java)) {
                    __scripture = bundle.get("scripture") as Scripture?
                } else {
                    throw UnsupportedOperationException(Scripture::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__scripture == null) {
                    throw IllegalArgumentException("Argument \"scripture\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"scripture\" is missing and does not have an android:defaultValue")
            }
            val __testamentId : Int
            if (bundle.containsKey("testamentId")) {
                // testamentId has no default, so presence is checked first instead of relying on
                // getInt's zero fallback.
                __testamentId = bundle.getInt("testamentId")
            } else {
                throw IllegalArgumentException("Required argument \"testamentId\" is missing and does not have an android:defaultValue")
            }
            return ClausesFragmentArgs(__scripture, __testamentId)
        }
    }
}
