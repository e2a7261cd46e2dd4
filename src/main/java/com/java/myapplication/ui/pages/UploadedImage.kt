package com.java.myapplication.ui.pages

/**
 * 已上传的图片；animatedWebp 标记是否为动图 WebP。
 */
internal data class UploadedImage(
    val url: String?,
    val animatedWebp: Boolean = false,
)
