/*
 * Each entry pairs an about sub-page with its displayed title.
 */
package com.java.myapplication.ui.pages

internal enum class AboutSub(val title: String) {
    PRIVACY("用户隐私与协议"),
    LICENSE("开源许可"),
    DISCLAIMER("免责声明"),
    CRASH("崩溃日志"),
}
