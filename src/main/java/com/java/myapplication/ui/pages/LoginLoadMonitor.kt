/*
 * Holds back failure reports for a grace period so brief load errors stay hidden. fail arms one
 * timer; onNavigationStart or usable bumps the generation, cancels it, and sends report(null) if a
 * failure was shown. noteDetail keeps the first message since reset.
 */
package com.java.myapplication.ui.pages

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LoginLoadMonitor(
    private val scope: CoroutineScope,
    private val report: (String?) -> Unit,
) {
    private var job: Job? = null
    private var reported = false
    /**
     * Generation token; a timer whose captured value no longer matches was superseded and stays
     * silent.
     */
    private var gen = 0
    private var detail: String? = null

    fun onNavigationStart() {
        gen++
        job?.cancel()
        job = null
        detail = null
        if (reported) {
            reported = false
            report(null)
        }
    }

    fun noteDetail(msg: String) {
        if (detail == null) detail = msg
    }

    fun fail(reason: String) {
        if (reported) return
        // A pending timer absorbs later failures, so the first reason wins.
        if (job?.isActive == true) return
        val token = gen
        job = scope.launch {
            delay(GRACE_MS)
            if (token == gen && !reported) {
                reported = true
                report(buildString {
                    append(reason)
                    detail?.let { append('\n').append(it) }
                })
            }
        }
    }

    fun usable() {
        gen++
        job?.cancel()
        job = null
        detail = null
        if (reported) {
            reported = false
            report(null)
        }
    }

    companion object {
        // 失败后等待 1.8s 再上报；期间导航或恢复可用则取消。
        private const val GRACE_MS = 1800L
    }
}
