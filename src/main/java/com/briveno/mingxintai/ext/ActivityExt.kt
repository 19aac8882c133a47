package com.briveno.mingxintai.ext

import android.app.Activity

/**
 * 屏幕高度（像素）
 */
fun Activity.getScreenHeight(): Int = resources.displayMetrics.heightPixels
