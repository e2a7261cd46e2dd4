package com.java.myapplication.ui.pages

import androidx.compose.ui.unit.Dp

/** 姓名列宽、各数据列宽，以及表格是否需要横向滚动。 */
data class NbaTableLayout(val nameW: Dp, val cols: List<Dp>, val scroll: Boolean)
