/*
 * Describes a scripture with its testament id, name, abbreviation and reading progress, and can be
 * written to and rebuilt from an Android Parcel.
 */
package com.quarinor.model.response.success

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class Scripture(
    val id: Int,
    @Json(name = "testament_id")
    var testamentId: Int,
    var scripture: String,
    var abbreviation: String,
    var progress: Double
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, or values land in the
     * wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(testamentId)
        parcel.writeString(scripture)
        parcel.writeString(abbreviation)
        parcel.writeDouble(progress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Scripture> {
        override fun createFromParcel(parcel: Parcel): Scripture {
            // Both strings are written from non-null properties, so the !! assertions hold for
            // parcels made by writeToParcel.
            return Scripture(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<Scripture?> {
            return arrayOfNulls(size)
        }
    }
}
