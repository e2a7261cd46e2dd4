/*
 * Shows a web page as a full-screen secondary page that slides in from the right, plus a card that
 * opens it. EmbedWebPage drives one Animatable, progress, from 0 to 1 on entry and back to 0 on
 * close. The top-bar back button and the predictive back gesture both close the page through that
 * value, and onClose runs only after the exit animation ends. The WebView is mounted after a short
 * delay, and a spinner covers it until the first page finishes loading. Link navigations and
 * clicks caught by the injected script both go through handleLink, which offers resolved targets
 * to onLink, loads them in place if onLink declines, and sends other http(s) links to the system
 * browser.
 */
package com.java.myapplication.ui.pages

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuEmbed
import com.java.myapplication.data.HupuLinks
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.buttonBorder
import com.java.myapplication.ui.glass.buttonFill
import com.java.myapplication.ui.glass.liquidElevation
import com.java.myapplication.ui.glass.liquidPressTransform
import com.java.myapplication.ui.glass.rememberLiquidHighlight
import com.java.myapplication.ui.theme.isAppDarkTheme
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

@Composable
fun EmbedWebPage(
    embed: HupuEmbed,
    onLink: ((HupuLinks.Target) -> Boolean)? = null,
    backEnabled: Boolean = true,
    onClose: () -> Unit,
) {
    val context = LocalContext.current

    // 进场动画
    val progress = remember { Animatable(0f) }
    // Runs once, on first composition. It is paired with the exit() call in the DisposableEffect
    // below, which runs when the page leaves composition, whether or not the close animation
    // finished.
    LaunchedEffect(Unit) {
        SecondaryPage.enter()
        progress.animateTo(1f, tween(280))
    }
    DisposableEffect(Unit) { onDispose { SecondaryPage.exit() } }

    // closing is the single close trigger and is never reset to false. The back button sets it
    // directly; a committed back gesture sets it after its own slide-out.
    var closing by remember { mutableStateOf(false) }
    // The 300 ms wait is longer than the 280 ms entry tween, so the WebView is created after the
    // slide-in has ended.
    var mountWeb by remember { mutableStateOf(false) }
    // Flips to true on the first onPageFinished and never returns to false, so later in-page
    // navigations do not bring the spinner back.
    var loaded by remember { mutableStateOf(false) }
    // 打开 300ms 后再挂载 WebView
    LaunchedEffect(Unit) {
        delay(300)
        mountWeb = true
    }
    // Keyed on closing, so this runs once, when closing becomes true. After a committed back
    // gesture, progress is already 0, so animateTo returns at once and onClose follows
    // immediately.
    LaunchedEffect(closing) {
        if (closing) {
            progress.animateTo(0f, tween(280))
            onClose()
        }
    }
    // 预测性返回：手势跟随，完成后关闭，取消时复位
    PredictiveBackHandler(enabled = backEnabled) { events ->
        if (closing) { events.collect { }; return@PredictiveBackHandler }
        // Each gesture event maps to progress = 1 - gesture progress. At gesture progress 0.25,
        // progress is 0.75, and the page is shifted a quarter of its width to the right. When the
        // event flow completes, the gesture is committed: the page finishes sliding out in 120 ms,
        // then closing triggers onClose.
        try {
            events.collect { ev -> progress.snapTo(1f - ev.progress) }
            progress.animateTo(0f, tween(120))
            closing = true
        } catch (e: CancellationException) {
            // A cancelled gesture throws here. The coroutine is already cancelled, so the spring
            // back to 1 runs under NonCancellable; without it, the suspending animation would
            // abort immediately. Rethrowing keeps cancellation propagating.
            withContext(NonCancellable) { progress.animateTo(1f, tween(120)) }
            throw e
        }
    }

    // zIndex(2f) draws this page above its siblings in the same parent layout.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(2f)
            .graphicsLayer {
                // At progress 0 the page sits one full width off-screen to the right; at 1 it is
                // in place.
                translationX = (1f - progress.value) * size.width
            }
            .background(MaterialTheme.colorScheme.background)
            .tapGuard(),
    ) {
        Column(Modifier.fillMaxSize()) {
            // onBack only sets closing, rather than calling onClose, so the exit animation plays
            // first. The weighted Spacer in the trailing slot pushes the browser button to the end
            // of the bar.
            CenteredTopBar(
                title = embed.title,
                onBack = { closing = true },
            ) {
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .clickable { openInBrowser(context, embed) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = HupuIcons.globe,
                        contentDescription = "浏览器打开",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
            // The spinner is drawn over the WebView, which fills the space below the top bar.
            Box(Modifier.fillMaxSize()) {
                // Until mountWeb is true, no WebView exists and only the spinner shows.
                if (mountWeb) {
                    EmbedWebView(
                        url = embed.url,
                        onLoaded = { loaded = true },
                        onLink = onLink,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // Declared after the WebView in the same Box, so it draws on top of it.
                if (!loaded) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(26.dp),
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 2.5.dp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * runCatching drops any failure to start the activity, such as having no app that handles the URL.
 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
 */
private fun openInBrowser(context: Context, embed: HupuEmbed) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(embed.url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/** 嵌入页入口卡片 */
@Composable
fun EmbedCard(embed: HupuEmbed, onClick: () -> Unit) {
    val isDark = isAppDarkTheme()
    val shape = RoundedCornerShape(16.dp)
    val accent = MaterialTheme.colorScheme.primary
    val highlight = rememberLiquidHighlight()
    // clickable passes a null indication, so no default ripple is drawn on press.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .liquidPressTransform(highlight)
            .liquidElevation(shape = shape, dark = isDark)
            .clip(shape)
            .background(buttonFill(isDark))
            .border(0.6.dp, buttonBorder(isDark), shape)
            .clickable(interactionSource = null, indication = null, role = Role.Button, onClick = onClick)
            .then(highlight.modifier)
            .then(highlight.gestureModifier)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 自绘文档图标：折角纸张 + 三行文字
        Box(modifier = Modifier.size(30.dp), contentAlignment = Alignment.Center) {
            // All coordinates are fractions of the canvas size, so the icon scales with it. The
            // stroke is 8.5% of the width, about 2.2 dp at 26 dp.
            Canvas(Modifier.size(26.dp)) {
                val w = size.width
                val h = size.height
                val stroke = w * 0.085f
                // The top edge stops at 66% of the width and then cuts diagonally down to 86% of
                // the width at 30% of the height, which forms the folded corner.
                val book = Path().apply {
                    moveTo(w * 0.14f, h * 0.10f)
                    lineTo(w * 0.66f, h * 0.10f)
                    lineTo(w * 0.86f, h * 0.30f)
                    lineTo(w * 0.86f, h * 0.90f)
                    lineTo(w * 0.14f, h * 0.90f)
                    close()
                }
                drawPath(book, accent, style = Stroke(width = stroke, join = StrokeJoin.Round))
                // Three text lines sit at 42%, 56% and 70% of the height. The third (idx 2) ends
                // at 62% of the width instead of 72%, so it is shorter.
                listOf(0.42f, 0.56f, 0.70f).forEachIndexed { idx, yf ->
                    val y = h * yf
                    val end = if (idx == 2) w * 0.62f else w * 0.72f
                    drawLine(
                        accent,
                        start = Offset(w * 0.28f, y),
                        end = Offset(end, y),
                        strokeWidth = stroke,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes all width left over, which keeps the arrow icon at the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                text = embed.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = embed.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.5.sp,
            )
        }
        Spacer(Modifier.width(10.dp))
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun EmbedWebView(
    url: String,
    onLoaded: () -> Unit,
    onLink: ((HupuLinks.Target) -> Boolean)? = null,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // The WebView background is set to transparent, and the injected style clears the page
    // background, so this Compose background is what shows behind the content.
    val host = modifier.background(MaterialTheme.colorScheme.background)

    // 可解析的站内链接先交给上层，否则在当前 WebView 打开；其它 http(s) 链接交给系统浏览器
    fun handleLink(raw: String, view: WebView?) {
        // A raw link that does not resolve and is not http(s) is dropped. A resolved target goes
        // to onLink first; a true result means it was handled. Otherwise, only Web and Thread
        // targets are loaded in this WebView, and any other target type is ignored. For example, a
        // Thread target with tid 123 loads the thread page for 123 in place. A null view loads
        // nothing.
        val target = HupuLinks.resolve(raw)
        if (target == null) {
            if (raw.startsWith("http://", true) || raw.startsWith("https://", true)) {
                runCatching {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(raw))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
            }
        } else {
            if (onLink != null && onLink(target)) return
            if (target is HupuLinks.Target.Web) {
                view?.loadUrl(target.url)
            } else if (target is HupuLinks.Target.Thread) {
                view?.loadUrl("https://bbs.hupu.com/${target.tid}.html")
            }
        }
    }

    // AndroidView calls this factory when it creates the view. The WebView built here captures the
    // handleLink and onLoaded of that call.
    val factory: (Context) -> WebView = remember(onLoaded, onLink, context, url) {
        { ctx ->
            val wv = WebView(ctx)
            wv.settings.javaScriptEnabled = true
            wv.settings.domStorageEnabled = true
            wv.settings.userAgentString =
                "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36"
            wv.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            wv.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
            // The object is exposed under the name POLISH_JS calls. open runs on a WebView bridge
            // thread, not the UI thread, so post moves handleLink onto the UI thread before
            // loadUrl or startActivity runs.
            wv.addJavascriptInterface(
                object {
                    @JavascriptInterface
                    fun open(link: String) {
                        wv.post { handleLink(link, wv) }
                    }
                },
                "HuzaiLink",
            )
            wv.webViewClient = object : WebViewClient() {
                // Example: a user tap in the main frame on an http link that does not resolve is
                // neither a redirect nor a subframe load. It reaches handleLink, which opens it in
                // the system browser, and the WebView stays on the current page.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // A server redirect or a subframe load to an address that no link rule takes
                    // goes on inside the WebView.
                    if ((request.isRedirect || !request.isForMainFrame) && HupuLinks.resolve(request.url.toString()) == null) return false
                    handleLink(request.url.toString(), view)
                    // Otherwise returns true, so the WebView does not follow the link by itself;
                    // handleLink decides. A link that neither resolves nor starts with http(s) is
                    // simply not opened.
                    return true
                }

                // This runs again for every page that finishes loading. The script checks for its
                // style id and a window flag, so it adds no second style or click listener to a
                // document it has already polished. Calling onLoaded again has no further effect
                // because it only sets a flag to true.
                override fun onPageFinished(view: WebView, url: String?) {
                    view.evaluateJavascript(POLISH_JS, null)
                    onLoaded()
                }
            }
            wv.loadUrl(url)
            wv
        }
    }
    // onRelease destroys the WebView when the AndroidView leaves composition.
    AndroidView(
        factory = factory,
        modifier = host,
        onRelease = { it.destroy() },
    )
}

// 注入：透明背景、隐藏页眉页脚与下载引导，并把页面内链接点击交给 HuzaiLink
private const val POLISH_JS =
    """(function(){
  try{
    if(!document.getElementById('huzai-polish')){
      var s=document.createElement('style'); s.id='huzai-polish';
      s.textContent='html,body{background:transparent!important;margin:0!important;padding:0!important;}'
        +'img,video,iframe{max-width:100%!important;height:auto!important;}'
        +'[class*=header],[class*=footer],[class*=navbar],[class*=banner],[class*=advert]'
        +',[class*=download],[id*=download],[class*=app-guide],[class*=openapp]{display:none!important;}';
      (document.head||document.documentElement).appendChild(s);
    }
    if(!window.__huzaiClickHook){
      window.__huzaiClickHook=1;
      document.addEventListener('click',function(e){
        var a=e.target&&e.target.closest?e.target.closest('a'):null;
        if(!a) return;
        var h=a.getAttribute('href')||a.href||'';
        if(!h||h==='#'||h.indexOf('javascript:')===0) return;
        e.preventDefault(); e.stopPropagation();
        try{ HuzaiLink.open(a.href||h); }catch(err){}
      },true);
    }
  }catch(err){}
})();"""
