/*
 * Holds remote app settings in process-wide nullable fields of a singleton, all null until the
 * first successful load. fetch starts a background download from a fixed endpoint. The result is
 * parsed on the UI thread, and the first object of its "DailyMotion" array is passed to load,
 * which overwrites every field. The delegate runs afterwards in every case, even when the download
 * or parsing fails, so callers cannot tell from the callback alone whether the fields were
 * refreshed.
 */
package com.velsarex.player

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.example.util.JsonUtils
import org.json.JSONException
import org.json.JSONObject

object Settings{
    var id: Int? = null
    var url_app: String? = null
    var app_available: Int? = null
    var ads_native: Int? = null
    var hidden_ads: Int? = null
    var app_version: String? = null
    var app_version_ios: String? = null
    var event_live: Int? = null
    var show_adsense_video_ads: Int? = null
    var premium_subscribers_rightnow: Int? = null
    var premium_subscribers_limit: Int? = null
    var premium_for_all_people: Int? = null
    var offer_premium_clear: Int? = null
    var banner_on_player: Int? = null
    var counter_player: Int? = null
    var visitors: Int? = null
    var add_new_lists: Int? = null


    /**
     * Returns at once; the delegate is called later on the main thread, after the settings have or
     * have not been updated.
     */
    fun fetch(delegate: () -> Unit){
        MyTaskSettings(delegate).execute("https://api.media-host.example/settings.php")
    }

    /**
     * A key missing from dict does not leave its field null: it becomes 0 for the Int fields or an
     * empty string for the String fields.
     */
    fun load(dict: JSONObject){
        try {

            id = dict.optInt("id")
            url_app = dict.optString("url_app")
            app_available = dict.optInt("app_available")
            ads_native = dict.optInt("ads_native")
            hidden_ads = dict.optInt("hidden_ads")
            app_version = dict.optString("app_version")
            app_version_ios = dict.optString("app_version_ios")
            event_live = dict.optInt("event_live")
            show_adsense_video_ads = dict.optInt("show_adsense_video_ads")
            premium_subscribers_rightnow = dict.optInt("premium_subscribers_rightnow")
            premium_subscribers_limit = dict.optInt("premium_subscribers_limit")
            premium_for_all_people = dict.optInt("premium_for_all_people")
            offer_premium_clear = dict.optInt("offer_premium_clear")
            banner_on_player = dict.optInt("banner_on_player")
            counter_player = dict.optInt("counter_player")
            visitors = dict.optInt("visitors")
            add_new_lists = dict.optInt("add_new_lists")

        } catch(e:JSONException) {
            e.printStackTrace()
        }
    }



    private class MyTaskSettings(
        var delegate: ()->Unit
    ): AsyncTask<String, Void, String?>() {

        /**
         * Runs off the main thread; params[0] is the single URL passed to execute by fetch.
         */
        override fun doInBackground(vararg params: String): String? {
            return JsonUtils.getJSONString(params[0])
        }

        /**
         * Runs on the UI thread, so load writes the fields there and not from the worker thread.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A null or empty response skips parsing, which leaves every field with its previous
            // value.
            if (result != null && result.isNotEmpty()) {
                try {
                    val jsons = JSONObject(result)
                    // A missing key or an empty array throws here, and the catch below absorbs it,
                    // so the settings stay unchanged.
                    val tickyArr = jsons.getJSONArray("DailyMotion")
                    // only the first entry holds the settings
                    val tickyJson = tickyArr.getJSONObject(0)
                    load(tickyJson)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Posted outside the parsing branch, so the delegate runs for failed and empty
            // responses too.
            Handler(Looper.getMainLooper()).post { delegate() }
        }

    }
}
