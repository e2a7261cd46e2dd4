/*
 * Hosts the web login page in a WebView and turns its cookies into a stored session. After every
 * page finishes loading, the site's cookies go to finishLogin, which saves them and reports
 * success only when a session entry named us is present; onLoggedIn then fires. Main-frame errors
 * are reported to a LoginLoadMonitor built with the composition's scope, which passes a message
 * back through failure, and a retry button reloads the WebView. signOut clears both the stored
 * account session and all WebView cookies.
 */
package com.java.myapplication.ui.pages

import android.graphics.Bitmap
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.java.myapplication.data.HupuAccount

private const val LOGIN_URL = "https://passport.hupu.com/pc/login?project=www&from=pc"

/** 登录页走完后的 Cookie：带会话（us）时存为当前会话并返回 true。 */
internal fun finishLogin(cookieHeader: String?): Boolean {
    // Each part split on ';' is trimmed and checked for the us= prefix: "a=1; us=x" passes, while
    // "a=1; bus=2" fails because "bus=2" does not start with it. Null or blank input returns false
    // without saving anything.
    if (cookieHeader.isNullOrBlank() || cookieHeader.split(';').none { it.trim().startsWith("us=") }) return false
    HupuAccount.saveCookies(cookieHeader)
    return true
}

/** 退出登录：清会话与 WebView 里的 Cookie（下次登录页不会自动登入）。 */
internal fun signOut() {
    HupuAccount.logout()
    // The account session is cleared first, so a failure inside CookieManager cannot leave the
    // user logged in; the null callback means completion is not awaited.
    runCatching { CookieManager.getInstance().removeAllCookies(null) }
}

/**
 * 登录页：WebView 打开论坛的登录页，每次页面加载完读 bbs 域的 Cookie，拿到会话即 [onLoggedIn]。
 * 主框架加载失败由 LoginLoadMonitor 稍等后上报，显示提示与重试。
 */
@Composable
fun LoginPage(onClose: () -> Unit, onLoggedIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    var failure by remember { mutableStateOf<String?>(null) }
    // Remembered once, so the monitor and its link to failure live as long as the page.
    val monitor = remember { LoginLoadMonitor(scope) { failure = it } }
    // Held so the retry button can reload the same WebView that the factory created.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // The WebView client is created once inside the factory, so it reads onLoggedIn through this
    // state to call the latest callback.
    val loggedIn by rememberUpdatedState(onLoggedIn)
    SlidePage("登录虎扑", onClose) { topInset ->
        Box(Modifier.fillMaxSize().padding(top = topInset)) {
            AndroidView(factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    CookieManager.getInstance().setAcceptCookie(true)
                    webViewClient = object : WebViewClient() {
                        // Per-navigation flag: reset when a page starts and set by main-frame
                        // errors, so a finish after an error is not reported as usable.
                        private var failed = false
                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                            failed = false
                            monitor.onNavigationStart()
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            if (!failed) monitor.usable()
                            // Checked on every page finish, not only the last one, so onLoggedIn
                            // can fire again if further pages finish after the session cookie
                            // exists.
                            if (finishLogin(CookieManager.getInstance().getCookie("https://bbs.hupu.com"))) loggedIn()
                        }

                        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                            // Subresource failures such as images or scripts are ignored; only the
                            // main document decides whether the page failed.
                            if (request?.isForMainFrame != true) return
                            failed = true
                            // The detail is recorded before fail is called, so it is in place when
                            // the failure is reported.
                            monitor.noteDetail("${error?.errorCode} ${error?.description}")
                            monitor.fail("登录页加载失败，请检查网络")
                        }

                        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                            if (request?.isForMainFrame != true) return
                            failed = true
                            monitor.noteDetail("HTTP ${response?.statusCode}")
                            monitor.fail("登录页加载失败")
                        }
                    }
                    loadUrl(LOGIN_URL)
                    // The WebView is stored from inside the factory, since AndroidView creates it
                    // only there.
                    webView = this
                }
            }, modifier = Modifier.fillMaxSize())
            // The failure card sits centered over the WebView whenever a message is set.
            failure?.let { msg ->
                Column(
                    Modifier.align(Alignment.Center).padding(24.dp).clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface).padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(msg, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                    Text(
                        "重试",
                        Modifier.fillMaxWidth().padding(top = 12.dp).clip(RoundedCornerShape(50))
                            .clickable { webView?.reload() }.padding(8.dp),
                        color = MaterialTheme.colorScheme.primary, fontSize = 14.sp,
                    )
                }
            }
        }
    }
}
