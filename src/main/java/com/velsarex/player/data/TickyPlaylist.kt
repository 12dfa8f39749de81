/*
 * Holds a playlist (avatar, name, categories, source address and refresh time) and converts it
 * between three forms: JSON through the JSONObject constructor and toJson, Android Parcels through
 * writeToParcel and CREATOR, and the network through the companion's download functions.
 * downloadPlaylistWithFlexibleUrl is the network entry point. It normalises a typed address, tries
 * scheme and www variants in turn through downloadPlaylist, and returns the address it settled on
 * together with the parsed playlist or null. Categories are built and written by TickyCategory in
 * every form, so its JSON and parcel layouts must stay in step with this class.
 */
package com.velsarex.player.data

import android.os.Parcel
import android.os.Parcelable
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class TickyPlaylist(
    var avatar: String?,
    var name: String?,
    var categories: List<TickyCategory> = emptyList(),
    var url: String?,
    var refreshTime: java.util.Date?
) : Parcelable {
    /**
     * A present refreshTime is read as epoch milliseconds, the same unit toJson writes, while a
     * missing one becomes the current time.
     */
    constructor(json: JSONObject) : this(
        avatar = json.getStringOrNull("avatar"),
        name = json.getStringOrNull("name"),
        url = json.getStringOrNull("url"),
        refreshTime = if (json.has("refreshTime")) java.util.Date(
            json.getLong("refreshTime")
        ) else java.util.Date()
    ) {
        // The primary constructor leaves categories at its empty default, and the list is filled
        // here. For an array like [{..}, 5, {..}], getJSONObject throws on the 5, so two
        // categories result.
        val categoriesJsonArray = json.getArrayOrEmpty("categories")
        // Entries that are not JSON objects are skipped
        categories =
            (0 until categoriesJsonArray.length()).mapNotNull {
                try {
                    categoriesJsonArray.getJSONObject(it)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }
                .map { TickyCategory(it) }
    }

    /**
     * putOpt does nothing for null values, so null fields are left out of the object; on reading
     * back, a missing refreshTime turns into the current time rather than null.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            putOpt("avatar", avatar)
            putOpt("name", name)
            put("categories", JSONArray().apply { categories.forEach { put(it.toJson()) } })
            putOpt("url", url)
            putOpt("refreshTime", refreshTime?.time)
        }
    }

    /**
     * Write order must match the read order in createFromParcel exactly. The category count goes
     * first so the reader knows how many TickyCategory records to consume, and any mismatch shifts
     * every field read after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeInt(categories.size)
        categories.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(url)
        // The Date travels as a Serializable and may be null; createFromParcel casts it back.
        parcel.writeSerializable(refreshTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TickyPlaylist> {
            override fun createFromParcel(parcel: Parcel): TickyPlaylist {
                return TickyPlaylist(
                    parcel.readString(),
                    parcel.readString(),
                    mutableListOf<TickyCategory>().apply {
                        val size = parcel.readInt()
                        for (i in 0 until size) {
                            this.add(TickyCategory.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString(),
                    parcel.readSerializable() as java.util.Date?
                )
            }

            override fun newArray(size: Int): Array<TickyPlaylist?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for any failure (bad address, network or HTTP error, non-playlist body,
         * invalid JSON), so callers only see a playlist or null. Fuel's response() blocks the
         * calling thread until the request finishes.
         */
        private fun downloadPlaylist(url: String): TickyPlaylist? {
            // Fuel throws while building a request for an address it cannot parse (an empty field
            // gives "https://"): no playlist there
            val (_, _, result) = try {
                url.httpGet().header("User-Agent", "YOUR_USER_AGENT_TOKEN")
                    .header("key-app", "YOUR_APP_KEY")
                    .response()
            } catch (e: Exception) {
                return null
            }
            return when (result) {
                is Result.Failure -> {
                    null
                }
                is Result.Success -> {
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    val stringData = String(result.get(), Charset.forName("utf-8"))
                    // Too short or HTML responses are not playlists
                    return if (stringData.length >= 10 && !stringData.contains(
                            "<!doctype",
                            ignoreCase = true
                        )
                    ) {
                        try {
                            // The whole body must be one JSON object; a top-level array throws
                            // JSONException and yields null.
                            TickyPlaylist(JSONObject(stringData))
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                            null
                        }
                    } else {
                        null
                    }
                }
            }
        }

        /**
         * The first string of the Pair is the address reached after all rewrites, reported even
         * when every attempt failed, so callers can store it. Each downloadPlaylist call is a
         * separate blocking request, so one call may make up to four.
         */
        fun downloadPlaylistWithFlexibleUrl(providedUrl: String): Pair<String, TickyPlaylist?> {
            var newUrl = providedUrl
            var tickyPlaylist: TickyPlaylist? =
                if (providedUrl.contains("pastebin.com")) { // Handling Pastebin
                    var modified = providedUrl
                    if (providedUrl.contains("www.")) {
                        modified = modified.replace("www.", "")
                    }
                    if (modified.startsWith("http://")) {
                        modified = modified.replace("http://", "https://")
                    }
                    if (modified.startsWith("pastebin")) {
                        modified = "https://$modified"
                    }
                    if (!modified.contains("/raw/")) {
                        modified = modified.replace("pastebin.com/", "pastebin.com/raw/")
                    }

                    newUrl = modified
                    downloadPlaylist(modified)
                } else if (!providedUrl.startsWith("http"))  // Only URL was provided
                {
                    newUrl = "https://$providedUrl"

                    var tmpPlaylist = downloadPlaylist(newUrl)
                    if (tmpPlaylist == null) {
                        newUrl = "http://$providedUrl"
                        tmpPlaylist = downloadPlaylist(newUrl)
                    }
                    tmpPlaylist
                } else if (providedUrl.startsWith("https://")) {
                    var tmpPlaylist = downloadPlaylist(providedUrl)
                    if (tmpPlaylist == null) {
                        // An https address that fails is retried once over http, and newUrl
                        // records the http form.
                        newUrl = providedUrl.replace("https", "http")
                        tmpPlaylist = downloadPlaylist(providedUrl.replace("https", "http"))
                    }
                    tmpPlaylist
                }
                // URL with http as a prefix
                else {
                    var tmpPlaylist = downloadPlaylist(providedUrl)
                    if (tmpPlaylist == null) {
                        newUrl = providedUrl.replace("http://", "https://")
                        tmpPlaylist = downloadPlaylist(newUrl)
                    }
                    tmpPlaylist
                }
            if (tickyPlaylist == null) {
                var newDefaultUrl: String? = null
                if (providedUrl.startsWith("www.")) {
                    val subUrl = providedUrl.replace("www.", "")
                    newDefaultUrl = "http://$subUrl"
                    tickyPlaylist = downloadPlaylist(newDefaultUrl)
                    if (tickyPlaylist == null) {
                        newDefaultUrl = "https://$subUrl"
                        tickyPlaylist = downloadPlaylist(newDefaultUrl)
                    }
                } else if (providedUrl.startsWith("http://www.")) {
                    newDefaultUrl = providedUrl.replace("http://www.", "http://")
                    tickyPlaylist = downloadPlaylist(newDefaultUrl)
                    if (tickyPlaylist == null) {
                        newDefaultUrl = newDefaultUrl.replace("http:", "https:")
                        tickyPlaylist = downloadPlaylist(newDefaultUrl)
                    }
                } else if (providedUrl.startsWith("https://www.")) {
                    newDefaultUrl = providedUrl.replace("https://www.", "https://")
                    tickyPlaylist = downloadPlaylist(newDefaultUrl)
                    if (tickyPlaylist == null) {
                        newDefaultUrl = newDefaultUrl.replace("https:", "http:")
                        tickyPlaylist = downloadPlaylist(newDefaultUrl)
                    }
                }
                // newDefaultUrl holds the last variant tried, so even a failed round replaces
                // newUrl with it.
                if (newDefaultUrl != null) {
                    newUrl = newDefaultUrl
                }
            }
            // A doubled ".tick.tick" in the reported address is collapsed to ".tick"; this happens
            // after downloading, so it only changes the returned address.
            newUrl = newUrl.replace(".tick.tick", ".tick")
            return Pair(newUrl, tickyPlaylist)
        }
    }
}
