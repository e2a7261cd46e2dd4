/*
 * Drives an embedded WebView. After each page load it reports completion and injects page styling
 * plus a click hook that sends anchor hrefs to the HuzaiLink bridge. Any URL whose scheme is not
 * http or https is kept out of the WebView and passed to handleLink. Both navigation callbacks
 * lead into interceptNonHttp, so the scheme rule is the same on every API level.
 */
package com.java.myapplication.ui.pages

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.java.myapplication.data.HupuLinks

/** 非 http(s) 协议交 handleLink 处理。 */
internal class EmbedWebViewClient(
    private val onLoaded: () -> Unit,
    private val onLink: (HupuLinks.Target) -> Boolean,
    private val context: Context,
) : WebViewClient() {
    /**
     * The script can be evaluated more than once for a page, so it checks the style element id and
     * a window flag to avoid adding duplicate styles or click listeners.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // onLoaded runs before the script, so callers are told of the load even when view is null.
        onLoaded()
        // 注入样式隐藏页头/页脚/广告等，并拦截页面内链接点击，经 HuzaiLink 桥回传
        view?.evaluateJavascript(
            "(function(){\n" +
                "  try{\n" +
                "    if(!document.getElementById('huzai-polish')){\n" +
                "      var s=document.createElement('style'); s.id='huzai-polish';\n" +
                "      s.textContent='html,body{background:transparent!important;margin:0!important;padding:0!important;}'\n" +
                "        +'img,video,iframe{max-width:100%!important;height:auto!important;}'\n" +
                "        +'[class*=header],[class*=footer],[class*=navbar],[class*=banner],[class*=advert]'\n" +
                "        +',[class*=download],[id*=download],[class*=app-guide],[class*=openapp]{display:none!important;}';\n" +
                "      (document.head||document.documentElement).appendChild(s);\n" +
                "    }\n" +
                "    if(!window.__huzaiClickHook){\n" +
                "      window.__huzaiClickHook=1;\n" +
                "      document.addEventListener('click',function(e){\n" +
                "        var a=e.target&&e.target.closest?e.target.closest('a'):null;\n" +
                "        if(!a) return;\n" +
                "        var h=a.getAttribute('href')||a.href||'';\n" +
                "        if(!h||h==='#'||h.indexOf('javascript:')===0) return;\n" +
                "        e.preventDefault(); e.stopPropagation();\n" +
                "        try{ HuzaiLink.open(h); }catch(err){}\n" +
                "      },true);\n" +
                "    }\n" +
                "  }catch(err){}\n" +
                "})();",
            null
        )
    }

    /** API24+ 入口。 */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        interceptNonHttp(request?.url?.toString(), view)

    /** API24 以下兜底。 */
    @Deprecated(message = "兼容只走旧回调的页面/机型")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = interceptNonHttp(url, view)

    /**
     * Returns true when the URL was taken away from the WebView, and false to let the WebView load
     * it normally.
     */
    fun interceptNonHttp(url: String?, view: WebView?): Boolean {
        // With no URL there is nothing to route, so the WebView keeps its default handling.
        if (url == null) return false
        // 不限大小写
        return if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            // For example, a mailto: link goes to handleLink; the load is reported as handled
            // whatever handleLink does.
            handleLink(onLink, context, url, view)
            true
        } else {
            // Both http and https URLs, in any letter case, load inside the WebView.
            false
        }
    }
}
