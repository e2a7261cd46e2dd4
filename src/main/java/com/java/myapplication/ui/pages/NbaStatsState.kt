/*
 * Holds the Compose state for a game stats screen: the resolved game id, box score and
 * play-by-play results with their failure flags, loading and refresh state, the play list's scroll
 * position, and team pick selections. Fields backed by mutableStateOf trigger recomposition when
 * they change, but the plain vars do not.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.java.myapplication.data.NbaBoxScore
import com.java.myapplication.data.NbaPlayByPlay
import com.java.myapplication.data.NbaTeamStats

class NbaStatsState {
    val gameId = mutableStateOf<String?>(null)
    var resolvedKey: String? = null
    val resolving = mutableStateOf(true)
    val box = mutableStateOf<NbaBoxScore?>(null)
    val pbp = mutableStateOf<NbaPlayByPlay?>(null)
    val boxFailed = mutableStateOf(false)
    val pbpFailed = mutableStateOf(false)
    val loading = mutableStateOf(false)
    val refreshKey = mutableIntStateOf(0)
    val userPull = mutableStateOf(false)
    /**
     * Both served markers start at -1, which is below refreshKey's initial value of 0.
     */
    var boxServed = -1
    var pbpServed = -1
    val playList = LazyListState()
    var playPositioned = false
    var pkAway by mutableStateOf("")
    var pkHome by mutableStateOf("")
    var pickSide by mutableIntStateOf(-1)
    var lastPickSheet by mutableStateOf<Triple<NbaTeamStats, String, String>?>(null)
}
