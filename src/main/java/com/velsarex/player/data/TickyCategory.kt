/*
 * Models a category with an avatar, a name and its videos, which can be built from JSON, turned
 * back into JSON, and sent through a Parcel. writeToParcel and CREATOR must stay in step: avatar,
 * name, video count, then each video in list order.
 */
package com.velsarex.player.data

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class TickyCategory(
    var avatar : String?,
    var name : String?,
    var videos: List<TickyVideo> = listOf()
) : Parcelable {
    constructor(json : JSONObject) : this(
        json.getStringOrNull("avatar"),
        json.getStringOrNull("name")
    ) {
        val videosArr = json.getArrayOrEmpty("videos")
        // entries that are not JSON objects are skipped
        val videos = (0 until videosArr.length()).mapNotNull { i ->
            try {
                videosArr.getJSONObject(i)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }.map { x -> TickyVideo(x) }
        this.videos = videos
    }

    @Throws(JSONException::class)
    fun toJson() : JSONObject {
        val json = JSONObject()
        // putOpt leaves a key out when its value is null, so a null avatar or name is absent from
        // the output rather than written as null.
        json.putOpt("avatar", avatar)
        json.putOpt("name", name)
        val videosArr = JSONArray()
        for (x in videos) {
            videosArr.put(x.toJson())
        }
        // Always written, as an empty array when there are no videos.
        json.put("videos", videosArr)
        return json
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avatar)
        dest.writeString(name)
        // The count comes first so that createFromParcel knows how many videos to read back.
        dest.writeInt(videos.size)
        for (i in videos) {
            i.writeToParcel(dest, flags)
        }

    }

    companion object CREATOR : Parcelable.Creator<TickyCategory> {
        override fun createFromParcel(parcel: Parcel): TickyCategory {
            val avatar: String? = parcel.readString()
            val name: String? = parcel.readString()
            val videosSize = parcel.readInt()
            val videos : MutableList<TickyVideo> = mutableListOf()
            for (i in 0 until videosSize) {
                // Reads exactly the fields each video wrote through writeToParcel above. Any
                // mismatch would shift every read after it.
                videos.add(TickyVideo.createFromParcel(parcel))
            }
            return TickyCategory(avatar, name, videos)
        }

        override fun newArray(size: Int): Array<TickyCategory?> {
            return arrayOfNulls(size)
        }
    }
}
