/*
 * Lays screens out on a design size: match() scales the display density so that the design's
 * width in dp spans the screen, for the activity and for the application's resources alike.
 */
package com.norvizo.common.screen

import android.app.Application
import android.content.Context
import android.util.DisplayMetrics

object ScreenAdapter {
    private var application: Application? = null

    fun setup(application: Application) {
        this.application = application
    }

    /**
     * @param designSize the design's width in dp (its height when base is not 0)
     * @param base 0 matches the screen's width, any other value its height
     * @param unit 0: the design is measured in dp, the only unit here
     */
    fun match(context: Context, designSize: Float, base: Int, unit: Int) {
        scale(context.resources.displayMetrics, context, designSize, base)
        application?.let { scale(it.resources.displayMetrics, it, designSize, base) }
    }

    private fun scale(metrics: DisplayMetrics, context: Context, designSize: Float, base: Int) {
        val pixels = if (base == 0) metrics.widthPixels else metrics.heightPixels
        metrics.density = pixels / designSize
        metrics.densityDpi = (metrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()
        metrics.scaledDensity = metrics.density * context.resources.configuration.fontScale
    }
}
