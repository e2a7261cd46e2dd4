/*
 * Binds a topic and zone to the pick callback, giving a no-argument action for clicks.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuPostApi

internal class PickZoneAction(
    private val onPick: (HupuPostApi.Topic, HupuPostApi.Zone) -> Unit,
    private val topic: HupuPostApi.Topic,
    private val zone: HupuPostApi.Zone,
) : () -> Unit {
    override fun invoke() {
        onPick(topic, zone)
    }
}
