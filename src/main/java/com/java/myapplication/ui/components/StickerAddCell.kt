/*
 * Shows a square cell that lets the user pick several images from the system content picker and
 * imports each one as a local sticker through HupuPrefs. Progress and the final summary are
 * reported by passing text to HupuPrefs.setStickerToast. A remembered `importing` flag disables
 * clicks, makes the picker callback ignore results and swaps the add icon for a spinner until the
 * import finishes. URIs are imported one at a time on the IO dispatcher, and the outcomes are
 * counted into added, duplicate and failed totals that make up the summary.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.LocalStickerImport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun StickerAddCell(modifier: Modifier = Modifier, corner: Dp = 8.dp) {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  // Prevents two imports from overlapping. It is set just before the coroutine starts and cleared
  // only after every URI has been handled.
  var importing by remember { mutableStateOf(false) }
  val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
    if (uris.isEmpty() || importing) return@rememberLauncherForActivityResult
    importing = true
    HupuPrefs.setStickerToast("正在导入…")
    scope.launch {
      var added = 0
      var duplicated = 0
      var failed = 0
      uris.forEach { uri ->
        when (withContext(Dispatchers.IO) { HupuPrefs.importLocalSticker(context, uri) }) {
          LocalStickerImport.ADDED -> added += 1
          LocalStickerImport.DUPLICATE -> duplicated += 1
          LocalStickerImport.FAILED -> failed += 1
        }
      }
      importing = false
      // Only non-zero counts produce a part. For example, 2 added and 1 failed give two parts
      // joined with the separator.
      val parts = mutableListOf<String>()
      if (added > 0) parts.add("已添加 $added 个")
      if (duplicated > 0) parts.add("$duplicated 个已存在")
      if (failed > 0) parts.add("$failed 个失败")
      val message =
          when {
            // When every picked image was a duplicate, a single dedicated message replaces the
            // counted parts.
            added == 0 && duplicated > 0 && failed == 0 -> "表情已存在，未重复添加"
            else -> parts.joinToString("，").ifEmpty { "导入失败" }
          }
      HupuPrefs.setStickerToast(message)
    }
  }
  val shape = RoundedCornerShape(corner)
  Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(shape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.09f))
                .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.28f), shape)
                .clickable(enabled = !importing) { launcher.launch("image/*") },
        contentAlignment = Alignment.Center,
    ) {
      // The spinner shows for as long as `importing` stays true.
      if (importing) {
        CircularProgressIndicator(
            modifier = Modifier.fillMaxSize(0.42f),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp,
        )
      } else {
        Icon(
            Icons.Rounded.Add,
            contentDescription = "添加本地图片",
            modifier = Modifier.fillMaxSize(0.52f),
            tint = MaterialTheme.colorScheme.primary,
        )
      }
    }
  }
}
