/*
 * Holds one playable entry: display data, request referer, primary and alternate playback
 * addresses, cast address and an optional pool of load-balanced addresses. It converts to and from
 * JSON and Android Parcels. getBalancedPlaybackUrl chooses the address to play, and the pool takes
 * priority whenever it has entries.
 */
package com.velsarex.player.data

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class TickyVideo(
    var avatar: String?,
    var name: String?,
    var referer: String?,
    var url: String?,
    var secondUrl: String?,
    var link: String?,
    var castUrl: String?,
    /**
     * For multiple playback URLs.
     * One of them is randomly selected
     */
    var loadBalancerUrl: ArrayList<String> = ArrayList()
) : Parcelable {

    /**
     * castUrl comes from the cast_url key, or from the key spelled "cast_url:" when the first
     * lookup gives null; toJson only ever writes cast_url.
     */
    constructor(json: JSONObject) : this(
        avatar = json.getStringOrNull("avatar"),
        name = json.getStringOrNull("name"),
        referer = json.getStringOrNull("referer"),
        url = json.getStringOrNull("url"),
        secondUrl = json.getStringOrNull("second_url"),
        link = json.getStringOrNull("link"),
        castUrl = json.getStringOrNull("cast_url") ?: json.getStringOrNull("cast_url:")
    ) {
        // optJSONArray gives null when the key is missing or not an array, leaving the pool empty.
        // Entries whose getString throws are skipped and the rest are appended in order.
        val balancerJsonArray = json.optJSONArray("load-balancer-url")
        if (balancerJsonArray != null) {
            for (i in 0 until balancerJsonArray.length()) {
                try {
                    loadBalancerUrl.add(balancerJsonArray.getString(i))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * With a non-empty pool, a random entry is returned and useSecondUrl is ignored. Otherwise the
     * preferred field falls back to the other one. Example: url = "a", secondUrl = null,
     * useSecondUrl = true returns "a".
     */
    fun getBalancedPlaybackUrl(useSecondUrl: Boolean): String? {
        return if (loadBalancerUrl.isEmpty()) {
            if (useSecondUrl) secondUrl ?: url else url ?: secondUrl
        } else {
            loadBalancerUrl.random()
        }
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            putOpt("avatar", avatar)
            putOpt("name", name)
            putOpt("referer", referer)
            putOpt("url", url)
            putOpt("second_url", secondUrl)
            putOpt("link", link)
            putOpt("cast_url", castUrl)
            put("load-balancer-url", JSONArray(loadBalancerUrl))
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeString(referer)
        parcel.writeString(url)
        parcel.writeString(secondUrl)
        parcel.writeString(link)
        parcel.writeString(castUrl)
        // The pool is written as a string list, and createStringArrayList reads it back in the
        // same position; the order of all eight fields must match createFromParcel.
        parcel.writeStringList(loadBalancerUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TickyVideo> {
        override fun createFromParcel(parcel: Parcel): TickyVideo {
            return TickyVideo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<TickyVideo?> {
            return arrayOfNulls(size)
        }
    }
}
