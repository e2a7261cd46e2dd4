package com.java.myapplication

import androidx.compose.runtime.Composable
import com.java.myapplication.ui.pages.HomePage
import com.java.myapplication.ui.pages.ZonePage

/** 首页 tab 的根。 */
@Composable
fun HomeScreen() = HomePage()

/** 专区 tab 的根。 */
@Composable
fun ZoneScreen() = ZonePage()
