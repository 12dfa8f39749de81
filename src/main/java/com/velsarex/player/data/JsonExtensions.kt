/*
 * JSONObject readers that never throw for absent data: getStringOrNull yields null for a missing
 * or JSON-null key, and getArrayOrEmpty yields a new empty array when the key is missing or holds
 * no array.
 */
package com.velsarex.player.data

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.getStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) getString(name) else null

fun JSONObject.getArrayOrEmpty(name: String): JSONArray = optJSONArray(name) ?: JSONArray()
