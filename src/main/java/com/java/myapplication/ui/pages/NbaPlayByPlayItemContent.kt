/*
 * Renders the play-by-play row at an index: integers show a period header, and plays render as a
 * note line or a regular line depending on their note flag.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.java.myapplication.data.NbaPlay

internal class NbaPlayByPlayItemContent(private val items: List<Any>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Integers up to 4 get a numbered period label and larger ones get the overtime label,
        // e.g. 5 shows 加时; items of any other type render nothing.
        when (item) {
            is Int -> Text(if (item <= 4) "第 $item 节" else "加时", modifier = Modifier.padding(top = 10.dp, bottom = 2.dp), color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            is NbaPlay -> if (item.note) NbaPlayNoteLine(item) else NbaPlayLine(item)
        }
    }
}
