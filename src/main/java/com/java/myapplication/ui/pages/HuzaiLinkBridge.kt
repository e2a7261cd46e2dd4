/*
 * Receives anchor clicks from the injected page script and hands each URL to handleLink.
 */
package com.java.myapplication.ui.pages

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.java.myapplication.data.HupuLinks

/** 页面内 a 标签的点击经 JS 桥回传，交 handleLink 处理。 */
internal class HuzaiLinkBridge(
    private val view: WebView,
    private val onLink: (HupuLinks.Target) -> Boolean,
    private val context: Context,
) {
    /**
     * Makes open callable from page JavaScript as HuzaiLink.open.
     */
    @JavascriptInterface
    fun open(url: String) {
        view.post { handleLink(onLink, context, url, view) }   // @JavascriptInterface 不在主线程:切主线程操作 WebView
    }
}
