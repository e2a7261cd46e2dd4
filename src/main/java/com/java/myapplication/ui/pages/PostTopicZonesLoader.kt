/*
 * Fetches the zones for the picked topic and stores them in shared state; with no topic picked,
 * zones are left unchanged.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi

internal class PostTopicZonesLoader(
    private val pickedTopic: MutableState<HupuPostApi.Topic?>,
    private val zones: MutableState<List<HupuPostApi.Zone>>,
) {
    suspend fun load() {
        val t = pickedTopic.value ?: return
        zones.value = HupuPostApi.zones(t.id)
    }
}
