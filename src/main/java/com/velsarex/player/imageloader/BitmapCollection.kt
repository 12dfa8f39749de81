/*
 * Keeps a process-wide map of bitmaps keyed by the lowercased string, so keys that differ only in
 * case share one entry; every accessor is synchronized on the object.
 */
package com.velsarex.player.imageloader

import android.graphics.Bitmap

object BitmapCollection{
    val sharedList: HashMap<String,Bitmap>  = HashMap()

        @Synchronized
    fun addToCollectionBitmap(key:String,bm:Bitmap) {
        sharedList[key.toLowerCase()]=bm
    }

    @Synchronized
    fun isImageInCollection(key:String):Boolean {
        return sharedList.containsKey(key.toLowerCase())
    }
    @Synchronized
    fun getBitmapFromCollection(key:String):Bitmap? {
        return sharedList[key.toLowerCase()]
    }

}
