/*
 * Video view that plays a bundled raw marketing video on a loop from construction and sizes itself
 * to a 640:360 aspect ratio. Its height is capped at three quarters of the screen.
 */
package com.midenia.refactoring.presentation.main.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView
import com.midenia.carlite.R
import com.midenia.refactoring.utils.screenHeight

class MarketingVideoView(context: Context, attrs: AttributeSet) : VideoView(context, attrs) {

    init {
        val videoName = R.raw.marketing_video
        val uri = "android.resource://" + context.packageName + "/" + videoName
        setOnPreparedListener { mp -> mp.isLooping = true }
        setVideoURI(Uri.parse(uri))
        start()
    }

    /**
     * With width 1080, height is 1080*360/640 = 607. If screenHeight is 800, the cap is 600, so
     * the size becomes 1066 by 600.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.getDefaultSize(640, widthMeasureSpec)
        var height = width * 360 / 640
        val maxHeight = (screenHeight() * 0.75F).toInt()
        if (height > maxHeight) {
            width = maxHeight * 640 / 360
            height = maxHeight
        }
        setMeasuredDimension(width, height)
    }

}
