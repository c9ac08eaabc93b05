package app.parcel

import android.os.Parcelable

// Reads the static CREATOR field of the reified Parcelable type.
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> creator(): Parcelable.Creator<T> {
    // Throws NoSuchFieldException when T has no public CREATOR field.
    return T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
}
