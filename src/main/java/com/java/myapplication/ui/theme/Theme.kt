/*
 * Wraps content in a Material 3 theme whose color scheme follows the system dark setting. Both
 * branches take their colors from app resources.
 */
package com.java.myapplication.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.java.myapplication.R

/** 当前是否为深色主题（跟随系统）。 */
@Composable
fun isAppDarkTheme(): Boolean = isSystemInDarkTheme()

/** 应用的 Material 主题：配色取自 res/values/colors.xml，深浅色跟随系统。 */
@Composable
fun HuzaiTheme(content: @Composable () -> Unit) {
    // The dark scheme sets four roles and the light one sets five, adding primaryContainer. Any
    // role not set keeps the default of darkColorScheme or lightColorScheme.
    val colors = if (isAppDarkTheme()) {
        darkColorScheme(
            primary = colorResource(R.color.purple_200),
            secondary = colorResource(R.color.teal_200),
            background = colorResource(R.color.black),
            onPrimary = colorResource(R.color.black),
        )
    } else {
        lightColorScheme(
            primary = colorResource(R.color.purple_500),
            primaryContainer = colorResource(R.color.purple_700),
            secondary = colorResource(R.color.teal_700),
            background = colorResource(R.color.white),
            onPrimary = colorResource(R.color.white),
        )
    }
    // Typography and shapes are not passed in, so MaterialTheme uses its own defaults for them.
    MaterialTheme(colorScheme = colors, content = content)
}
