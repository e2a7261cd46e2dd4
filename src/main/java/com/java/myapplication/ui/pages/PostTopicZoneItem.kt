/*
 * Renders one zone row by list index, and its click reports the current topic together with that
 * zone.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuPostApi

internal class PostTopicZoneItem(
    private val items: List<HupuPostApi.Zone>,
    private val onPick: (HupuPostApi.Topic, HupuPostApi.Zone) -> Unit,
    private val curPicked: HupuPostApi.Topic,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within the bounds of items.
        val zone = items[index]
        ZoneRow(zone.name, false, PickZoneAction(onPick, curPicked, zone))
    }
}
