/*
 * Sealed wrapper so one list can hold profile threads, replies and followed users, matched
 * exhaustively by a when.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuFollowUser
import com.java.myapplication.data.HupuProfileReply
import com.java.myapplication.data.HupuProfileThread

internal sealed class ListItem {
    data class Th(val t: HupuProfileThread) : ListItem()
    data class Rp(val r: HupuProfileReply) : ListItem()
    data class Fo(val f: HupuFollowUser) : ListItem()
}
