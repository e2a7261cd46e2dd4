/*
 * Keeps diagnostics in three files under the app's files directory: an append-only crash log, a
 * rolling blackbox of recent stages, and a session marker. Every file access goes through dir, so
 * init or setEnabled must run first; until then reads return "" and writes are skipped. When
 * enabled at startup, a leftover marker is reported as an abnormal exit, the marker is rewritten,
 * a default uncaught-exception handler is installed once, and system exit records are read on a
 * daemon thread. onAppBackground deletes the marker, so only a session that never reached the
 * background leaves one behind.
 */
package com.java.myapplication.data

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃 / 异常终止诊断日志（**用户主动开启**时才生效 —— 关闭时不安装监听、不写黑匣子）。
 *
 *  - **未捕获 Java 异常栈**：监听 Thread.setDefaultUncaughtExceptionHandler（native 不覆盖）。
 *  - **播放「黑匣子」**：记录最近进入的播放阶段，最多保留 BLACKBOX_MAX_LINES 行。
 *  - **异常终止检测**：上次没正常退到后台就没了 → 记异常终止。
 *  - **自动抓系统退出记录**：读 ActivityManager.ApplicationExitInfo，把退出原因写入日志
 *    （CRASH_NATIVE / LOW_MEMORY …）+ 崩溃关键行 digest + 原始 trace。
 */
object HupuCrashLog {

    private const val F_CRASH = "crash_last.txt"
    private const val F_BLACKBOX = "video_blackbox.txt"
    /** 正常运行标记：存「上次启动时间」。下次启动时可据此判断上次是否异常终止。 */
    private const val F_MARKER = "session.marker"
    /**
     * Also caps each of the two lists that crashDigest collects.
     */
    private const val BLACKBOX_MAX_LINES = 60

    /** crash 上报里 trace 最多截取多少字节（避免文件过大）。 */
    private const val TRACE_CAP = 600_000
    /**
     * Stays null until init or setEnabled, and file() returns null while it does.
     */
    private var dir: File? = null
    private var appContext: Context? = null
    private var processStartMs: Long = 0L          // 本进程首次初始化时间（用于判断运行标记是否为本次写入）
    private var enabled: Boolean = false
    /**
     * Stays true after the feature is turned off; the installed handler checks enabled when it
     * runs instead of being removed.
     */
    private var handlerInstalled = false
    /**
     * Locale.US keeps the digits ASCII regardless of the device locale. SimpleDateFormat is not
     * thread-safe and the exit-report thread formats too, so each use gets its own.
     */
    private val fmt get() = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * 进程启动时调用。**未开启**只记下目录与启动时间；
     * **开启**才做全部：检测上次异常终止、写入正常运行标记、安装崩溃监听、后台读取系统退出记录。
     */
    fun init(context: Context) {
        dir = context.filesDir
        appContext = context.applicationContext
        processStartMs = System.currentTimeMillis()
        // When the saved preference is off, nothing more happens here: no marker, no handler, no
        // exit-record read.
        enabled = HupuPrefs.isCrashLogEnabled()
        if (enabled) applyEnabled(atStartup = true)
    }

    /** 用户在设置里切换「崩溃日志与视频监听」时调用（持久化 + 立即生效）。 */
    fun setEnabled(context: Context, on: Boolean) {
        dir = context.filesDir
        appContext = context.applicationContext
        // Keeps the time set by init if it already ran, so the marker age check still measures
        // from process start.
        if (processStartMs == 0L) processStartMs = System.currentTimeMillis()
        enabled = on
        HupuPrefs.saveCrashLogEnabled(on)
        // Turning off removes neither the handler nor any files; note, recordPlaybackError and the
        // handler all return early or skip on enabled instead.
        if (on) applyEnabled(atStartup = false)
    }

    /** 开启期真正干活（仅 enabled==true 时调用）。atStartup=true 时先检测上次是否异常终止。 */
    private fun applyEnabled(atStartup: Boolean) {
        // Must run before markRunning, which rewrites the marker whose leftover presence is the
        // only sign that the previous session ended abnormally.
        if (atStartup) detectAbnormalExit()   // 先查上次有没有异常终止
        markRunning()
        installHandler()
        note(if (atStartup) "启动" else "开启取证")
        val ctx = appContext ?: return
        // 读取系统退出记录放后台守护线程，不卡主线程
        runCatching {
            // The inner runCatching keeps any failure in the reader from reaching the
            // uncaught-exception handler; isDaemon keeps the thread from holding the process open.
            Thread { runCatching { collectExitReports(ctx) } }.apply { isDaemon = true }.start()
        }
    }

    /**
     * 从系统 ActivityManager 历史进程退出记录中提取「上次退出原因」写入日志（**仅开启「崩溃日志」时**调用）。
     * 关键：CRASH_NATIVE(原生崩溃) / LOW_MEMORY(内存不足) 等原因；
     * 同时附带崩溃关键行 + 原始 trace。只处理没读过的记录，读完就记已读。
     * 在后台线程调用，不卡启动主线程。
     */
    private fun collectExitReports(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return  // API 30+ 才有
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        // Passing null for the package and 0 for the pid asks for this app's own records, at most
        // 8 of them.
        val exits = runCatching { am.getHistoricalProcessExitReasons(null, 0, 8) }.getOrNull().orEmpty()
        if (exits.isEmpty()) return
        val lastSeen = HupuPrefs.lastSeenExitTs()
        // 首次读到（没读过）：只把当前时间记为已读点，**不把历史积压**当成这次的崩溃
        if (lastSeen == 0L) {
            // Example: on first use there is no saved timestamp, so the current time becomes the
            // baseline and older records such as an exit from last week are never reported.
            HupuPrefs.saveSeenExitTs(System.currentTimeMillis())
            return
        }
        // 只处理时间戳严格大于（上次已读）的、取最新一条
        val latest = exits.filter { it.timestamp > lastSeen }.maxByOrNull { it.timestamp }
        if (latest != null) {
            val sb = StringBuilder()
            sb.appendLine("\n———— 系统进程退出记录 ————")
            sb.appendLine("原因: ${exitReasonName(latest.reason)}（code=${latest.reason}）")
            sb.appendLine("时间: ${fmt.format(Date(latest.timestamp))}")
            sb.appendLine("进程: ${latest.processName}")
            runCatching { val d = latest.description; if (!d.isNullOrBlank()) sb.appendLine("描述: $d") }
            // 原始 trace（原生崩溃时为 tombstone），按字节读取
            val rawTrace: String? = runCatching {
                // ISO_8859_1 maps every byte to exactly one char, so a binary tombstone decodes
                // without loss and rawTrace.length equals the byte count.
                latest.traceInputStream?.use { String(it.readBytes(), Charsets.ISO_8859_1) }
            }.getOrNull()
            if (!rawTrace.isNullOrBlank()) {
                // 先出「提取过的崩溃关键行」，即使 trace 被截断也一眼能看到崩溃点
                val digest = crashDigest(rawTrace).ifBlank { null }
                if (digest != null) {
                    sb.appendLine("\n— ★ 崩溃关键行（从 trace 中提取）—")
                    sb.appendLine(digest)
                }
                sb.appendLine("\n— 原始 trace（前 ${TRACE_CAP} 字节，共 ${rawTrace.length} 字节）—")
                sb.append(if (rawTrace.length > TRACE_CAP) rawTrace.take(TRACE_CAP) else rawTrace)
                if (rawTrace.length > TRACE_CAP) sb.append("\n…（已截断）")
                sb.appendLine("")
            }
            // 把最新一条的时间戳记为已读，同一批里的更早记录不再重复报
            val text = sb.toString()
            // The timestamp is saved before the entry is written, so a failed write does not cause
            // the same record to be reported again.
            HupuPrefs.saveSeenExitTs(latest.timestamp)
            note("系统退出记录", exitReasonName(latest.reason))
            writeCrashEntry(text)  // 追加到日志尾
        }
    }

    /** 从崩溃 trace 中提取关键行（崩溃原因 / 故障地址 / 调用栈），让崩溃点不淹没在庞大 trace 里。 */
    private fun crashDigest(trace: String): String {
        // Two passes: the first keeps whole lines that hold a marker or look like stack frames,
        // and the second pulls symbol-like printable runs out of binary data.
        val importantMarkers = listOf("signal ", "fault addr", "Abort message", "backtrace:", ">>> ", "pid:", "tid:", "Cmdline:", "Cause:", "Revision:", "dereference", "SIGSEGV", "SIGABRT", "SIGBUS", "SIGILL")
        val out = ArrayList<String>(600)
        for (line in trace.lineSequence()) {
            val t = line.trim()
            // Lines are trimmed and cut to 200 chars, and the scan stops once 60 lines are kept.
            if (importantMarkers.any { t.contains(it) }) out.add(t.take(200))
            else if (t.startsWith("#") || t.contains(".so") || t.contains(".oat")) out.add(t.take(200))  // 调用栈帧 + 涉 native 库的栈帧
            if (out.size >= BLACKBOX_MAX_LINES) break
        }
        // 补：从可打印 ASCII 串里抽取可读文本（库名、符号名等）
        val strings = ArrayList<String>(400)
        val sbuf = StringBuilder()
        fun flush() {
            // Only runs of at least 6 printable chars are kept, and only if they contain .so, ::,
            // ( or _; at most 60 are kept, each cut to 160 chars.
            if (sbuf.length >= 6) {
                val s = sbuf.toString()
                // 有 .so / :: / 括号 / 下划线 → 可能是符号
                if (s.contains(".so") || s.contains("::") || s.contains('(') || s.contains('_')) {
                    if (strings.size < BLACKBOX_MAX_LINES) strings.add(s.take(160))
                }
            }
            sbuf.setLength(0)
        }
        for (ch in trace) {
            // ' '..'~' is printable ASCII, so newlines, tabs and binary bytes all end the current
            // run.
            if (ch in ' '..'~') sbuf.append(ch) else flush()
        }
        flush()
        val sb = StringBuilder()
        if (out.isNotEmpty()) sb.append(out.joinToString("\n"))
        if (strings.isNotEmpty()) {
            sb.appendLine("\n— 可读字符串（从二进制报告中抽取）—")
            sb.append(strings.joinToString("\n"))
        }
        // Returns "" when neither pass found anything; the caller turns a blank digest into null
        // and skips its heading.
        return sb.toString()
    }

    /** 退出原因码 → 人话（重点：CRASH_NATIVE=原生库崩溃 等真正原因）。 */
    private fun exitReasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_UNKNOWN -> "未知(0)"
        ApplicationExitInfo.REASON_EXIT_SELF -> "主动退出 EXIT_SELF"
        ApplicationExitInfo.REASON_SIGNALED -> "被信号结束 SIGNALED"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "内存不足 LOW_MEMORY"
        ApplicationExitInfo.REASON_CRASH -> "Java 崩溃 CRASH"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "**原生崩溃 CRASH_NATIVE**"
        ApplicationExitInfo.REASON_ANR -> "ANR"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "初始化失败"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "权限变更"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "资源使用过度"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "用户主动结束"
        ApplicationExitInfo.REASON_USER_STOPPED -> "用户停止"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "依赖进程死亡"
        ApplicationExitInfo.REASON_OTHER -> "其他"
        else -> "未知($reason)"
    }

    /** App 回到前台时调用：重写运行标记，回前台后再异常终止时下次启动仍能检测到。 */
    fun onAppForeground() {
        // onAppBackground deleted the marker, so it has to be written again for a later death in
        // the foreground to be caught at the next start.
        if (enabled) markRunning()
    }

    /** App 进入后台时调用：记一条黑匣子 + 删除运行标记（表示正常退到后台）。 */
    fun onAppBackground() {
        note("进入后台")
        // Runs even when disabled, so a marker left by an earlier enabled session is also cleared.
        runCatching { file(F_MARKER)?.delete() } // 走到后台 → 标记本次没被异常终止
    }

    // —— 崩溃监听（Java 未捕获异常栈）——
    private fun installHandler() {
        if (handlerInstalled) return
        handlerInstalled = true
        // The previous handler is kept so that the usual crash handling still runs after this one
        // logs.
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            if (enabled) runCatching {
                val sw = StringWriter(); e.printStackTrace(PrintWriter(sw))
                val sb = StringBuilder()
                sb.appendLine("【未捕获异常】${fmt.format(Date())}")
                sb.appendLine(deviceLine())
                sb.appendLine("thread=${t.name}")
                sb.appendLine("")
                sb.appendLine(sw.toString())
                sb.appendLine("— 崩溃前的最后阶段（播放黑匣子）—")
                sb.appendLine(readBlackbox().ifBlank { "（无：崩溃前没有播放过视频）" })
                writeCrashEntry(sb.toString())
            }
            prev?.uncaughtException(t, e)
        }
    }

    // —— 正常运行标记（用于下次启动判断是否「异常终止」）——
    private fun markRunning() {
        // The text is only shown in the report; detection relies on the file's existence and
        // modification time.
        runCatching { file(F_MARKER)?.writeText(fmt.format(Date())) } // 存「上次启动时间」供人读
    }

    /** 诊断块里用：设备厂商 / 机型 / 系统版本 / SoC / ROM / 指纹。 */
    private fun deviceLine(): String = runCatching {
        // SOC_MANUFACTURER exists only from API 31; before that, or when it is blank, HARDWARE is
        // used.
        val soc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MANUFACTURER.ifBlank { Build.HARDWARE }
        } else Build.HARDWARE
        "设备: ${Build.MANUFACTURER} ${Build.MODEL} | Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}) | SoC $soc" +
            "\nROM: ${Build.DISPLAY}\n指纹: ${Build.FINGERPRINT}"
    }.getOrDefault("设备: （读取失败）")

    private fun detectAbnormalExit() {
        val f = file(F_MARKER)
        if (f == null || !f.exists()) return
        // 防误报：标记修改时间不早于本进程初始化时间 = 本次启动新写的标记，不是上次遗留 → 跳过
        if (processStartMs > 0 && f.lastModified() >= processStartMs) { runCatching { f.delete() }; return }
        val lastStart = runCatching { f.readText() }.getOrDefault("")
        val box = readBlackbox()
        val died = diedDuringPlayback(box)
        val decoder = ""
        val sb = StringBuilder()
        sb.appendLine("【异常终止】App 上次没有正常退到后台就结束了（崩溃 / 被系统强杀）。")
        sb.appendLine("上次启动: $lastStart")
        sb.appendLine("本次启动: ${fmt.format(Date())}")
        sb.appendLine(deviceLine())
        sb.appendLine("")
        sb.appendLine("— 崩溃前的最后阶段（播放黑匣子）—")
        sb.appendLine(box.ifBlank { "（无：崩溃前没有播放过视频）" })
        if (died && decoder.isNotBlank()) {
            sb.appendLine("")
            sb.appendLine("→ 崩溃发生在播放视频期间；解码器 $decoder 此前已在跳过列表内。")
        } else if (died) {
            sb.appendLine("")
            sb.appendLine("→ 崩溃发生在播放视频期间（黑匣子里没有解码器记录，可能是更早的阶段）。")
        }
        writeCrashEntry(sb.toString())
        runCatching { f.delete() }
        // Deleting the blackbox gives the new session a fresh list; applyEnabled then writes a new
        // marker.
        runCatching { file(F_BLACKBOX)?.delete() } // 开新一轮播放记录
    }

    /**
     * 从黑匣子里找最后一条同时含「选解码器」和「video/」的行，取其中「→ 」之后、「（」之前的解码器名。
     * 没有返回 ""。
     */
    private fun lastVideoDecoder(box: String): String =
        box.lines().lastOrNull { it.contains("选解码器") && it.contains("video/") }
            ?.substringAfter("→ ", "")?.substringBefore("（")?.trim().orEmpty()

    /**
     * 判定崩溃是否发生在「播放视频途中」：只看黑匣子末尾 6 条非空行。
     * 末尾已有「视频可显示」→ 不算；含「起播请求」或「抓帧」才算「播放中异常」。
     */
    private fun diedDuringPlayback(box: String): Boolean {
        if (box.isBlank()) return false
        // Example: "… 起播请求" as the last of the final six non-blank lines with no "视频可显示" among
        // them gives true.
        val tail = box.lines().filter { it.isNotBlank() }.takeLast(6).joinToString("\n")
        if (tail.contains("视频可显示")) return false  // 末尾已是「能放」→ 这次视频没死
        return tail.contains("起播请求") || tail.contains("抓帧")
    }

    /** 记一条播放错误 / 视频死因写入日志（供「崩溃日志与视频监听」看）。detail 建议已脱敏。 */
    fun recordPlaybackError(tag: String, detail: String, throwable: Throwable? = null) {
        if (!enabled) return
        runCatching {
            // The event also goes into the blackbox, so it appears in both files.
            note(tag, detail)
            val stack = if (throwable != null) StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString() else ""
            val msg = buildString {
                appendLine("【$tag】${fmt.format(Date())}")
                appendLine(detail)
                if (stack.isNotBlank()) {
                    appendLine("")
                    appendLine(stack)
                }
            }
            writeCrashEntry(msg)
        }
    }

    /**
     * 记一条播放黑匣子事件：追加到黑匣子文件，只保留最近 BLACKBOX_MAX_LINES 条非空行。
     * 关闭时直接返回。stage=阶段、detail=可读小结。
     */
    @Synchronized
    fun note(stage: String, detail: String = "") {
        if (!enabled) return
        runCatching {
            val f = file(F_BLACKBOX) ?: return@runCatching
            val old = runCatching { f.readText() }.getOrDefault("")
            val line = "${fmt.format(Date())}  $stage" + (if (detail.isNotBlank()) "  $detail" else "")
            // The whole file is read and rewritten on every call; blank lines are dropped, and
            // with 60 old lines plus the new one the oldest line falls off.
            val kept = old.lines().filter { it.isNotBlank() }.plus(line)
                .takeLast(BLACKBOX_MAX_LINES).joinToString("\n")
            f.writeText(kept + "\n")
        }
    }

    /** URL 脱敏：只保留「协议://域名/路径」，丢掉查询参数。 */
    fun safeUrl(url: String?): String {
        if (url.isNullOrBlank()) return ""
        return runCatching {
            val u = URI(url)
            val host = u.host ?: return@runCatching url.substringBefore('?')
            "${u.scheme}://$host${u.path ?: ""}"
        }.getOrDefault(url.substringBefore('?'))
    }

    /**
     * Returns "" when the file is missing, unreadable, or dir has not been set.
     */
    fun readCrash(): String = file(F_CRASH)?.let { runCatching { it.readText() }.getOrDefault("") }.orEmpty()

    /** 读取黑匣子文本；读取失败或目录未初始化时返回空串。 */
    fun readBlackbox(): String = file(F_BLACKBOX)?.let { runCatching { it.readText() }.getOrDefault("") }.orEmpty()


    /**
     * 崩溃日志面板里展示的内容：
     * 崩溃记录（未捕获异常 / 播放错误 / 异常终止 / 系统退出记录）+ 黑匣子（最近视频播放阶段）。
     */
    fun readForDisplay(): String {
        val crash = readCrash()
        val blackbox = readBlackbox()
        return buildString {
            // The placeholder is shown only when the crash log is blank; the blackbox section is
            // then still appended if it has content.
            append(
                crash.ifBlank {
                    "暂无崩溃日志。\n\n（开启崩溃取证后，崩溃 / 异常终止发生时会自动记录：未捕获异常堆栈、播放黑匣子、异常终止标记；可用上方「保存日志」导出。）\n"
                }
            )
            if (blackbox.isNotBlank()) {
                appendLine("")
                appendLine("")
                appendLine("———— 最近播放记录（黑匣子）————")
                append(blackbox)
            }
        }.trimEnd()
    }

    fun clear() {
        runCatching { file(F_CRASH)?.delete() }
        runCatching { file(F_BLACKBOX)?.delete() }
        runCatching { file(F_MARKER)?.delete() }
        // Writes the marker again while enabled so that the running session can still be detected
        // as an abnormal exit.
        if (enabled) markRunning()
    }

    // 追加写崩溃记录文件（崩溃 / 播放错误 / 异常终止 / 系统退出记录）。
    @Synchronized
    private fun writeCrashEntry(text: String) {
        // Without dir the entry is dropped without any error.
        val f = file(F_CRASH) ?: return
        // Each call appends its entry, so earlier entries stay until clear().
        runCatching { f.appendText(text) } // 追加式写入
    }

    /**
     * Paths are resolved on each call, so a later init or setEnabled with a new context takes
     * effect at once.
     */
    private fun file(name: String): File? = dir?.let { File(it, name) }

}
