/*
 * Downloads an image for an ImageView, shrinks it to at most 100 pixels on its longer side, masks
 * it into a circle and caches it in BitmapCollection under its url. getDisplayImage serves cache
 * hits at once and otherwise starts an ExtractImage task. That task works on a background thread
 * and posts the bitmap to the UI thread only if the view's tag still equals the url.
 */
package com.velsarex.player.imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.AsyncTask
import android.widget.ImageView
import com.velsarex.player.MainActivity
import java.net.URL

object ImageLoader{
    class ExtractImage(var image:ImageView?,var url:String) :AsyncTask<Any, Any, Any>(){

        override fun doInBackground(vararg params: Any): Any? {

            // Any failure, including a null decode reaching the !! below, lands in the catch, so
            // nothing is cached or shown.
            try {
                val inputstream = URL(url).openStream()
                var bm : Bitmap? = inputstream.use { BitmapFactory.decodeStream(it) }
                if(bm!!.width>100 || bm.height>100) {
                    // maxreso is the longer side, or the width when the image is square; for
                    // example, 400x200 gives 400, a scalingFactor of 4 and a 100x50 bitmap.
                    val maxreso:Float = if(bm.width>bm.height){
                        bm.width.toFloat()
                    }else{
                        if(bm.width<bm.height){
                            bm.height.toFloat()
                        }else{
                            bm.width.toFloat()
                        }
                    }
                    val scalingFactor= maxreso/100
                    val newwidth=bm.width.toFloat()/scalingFactor
                    val newheight=bm.height.toFloat()/scalingFactor

                    bm = Bitmap.createScaledBitmap(bm, newwidth.toInt(), newheight.toInt(), true)
                }
                // The width becomes the side of the square output, so the 100x50 example is
                // cropped to 50x50 and then scaled back up to 100x100.
                val bmout= getCircleBitmap(bm,bm.width)
                if(BitmapCollection.isImageInCollection(url)==false){
                    BitmapCollection.addToCollectionBitmap(url,bmout)
                }
                if(image!=null){
                    MainActivity.activity.runOnUiThread{
                        // Only set the bitmap if the view still shows this url
                        val tag:String=image!!.tag as String
                        if(tag.equals(url,true)){
                            image!!.setImageBitmap(bmout)
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return null
        }

        companion object {
            /**
             * radius is used as a side length: the top-left square of the shorter side is cut out
             * and resized to radius by radius pixels.
             */
            private fun getCircleBitmap(input: Bitmap, radius: Int): Bitmap {
                var bmp = input
                if (bmp.width > bmp.height) {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.height, bmp.height)
                } else if (bmp.width < bmp.height) {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.width)
                }
                if (bmp.width != radius || bmp.height != radius) {
                    bmp = Bitmap.createScaledBitmap(bmp, radius, radius, true)
                }

                val output = Bitmap.createBitmap(bmp.width,
                        bmp.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)

                val paint = Paint()
                val rect = Rect(0, 0, bmp.width, bmp.height)

                paint.isAntiAlias = true
                canvas.drawARGB(0, 0, 0, 0)
                canvas.drawCircle(bmp.width / 2f, bmp.height / 2f,
                        bmp.width / 2f, paint)

                // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the corners
                // stay transparent from the cleared canvas.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(bmp, rect, rect, paint)


                return output
            }
        }
    }
    @JvmStatic
    fun getDisplayImage(url:String,image:ImageView?){
        if(url.equals("http://thumbs.example/home/images/thumbs/",true)){
            return
        }
        try {
            // A null image still fills the cache on a miss, so this call can also preload an
            // image.
            if(BitmapCollection.isImageInCollection(url)){
                image?.setImageBitmap(BitmapCollection.getBitmapFromCollection(url))
            }else{
                ExtractImage(image,url).execute()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
