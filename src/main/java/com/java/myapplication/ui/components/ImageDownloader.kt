/*
 * Stores a context and URL, deferring the downloadImage call until download runs.
 */
package com.java.myapplication.ui.components

import android.content.Context

internal class ImageDownloader(private val context: Context, private val url: String) {
    suspend fun download(): String? = downloadImage(context, url)
}
