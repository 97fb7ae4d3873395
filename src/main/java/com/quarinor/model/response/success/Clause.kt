/*
 * Carries one clause's progress within a scripture, decoded from JSON and passable between Android
 * components as a Parcelable, with the Creator rebuilding it field by field.
 */
package com.quarinor.model.response.success

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Clause (
    @Json(name = "scripture_id")
    val scriptureId: Int,
    val clause: Int,
    var progress: Double
): Parcelable {

    /**
     * Declared outside the constructor, so it is not written to the parcel (it comes back as 0),
     * and equals, hashCode and copy ignore it.
     */
    var incrementId: Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(scriptureId)
        parcel.writeInt(clause)
        parcel.writeDouble(progress)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Clause> {
        override fun createFromParcel(parcel: Parcel): Clause {
            // Reads must match the order in writeToParcel: two ints, then the double.
            return Clause(parcel.readInt(), parcel.readInt(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Clause?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Clause> = Creator()
    }
}
