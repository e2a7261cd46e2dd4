/*
 * Click action that stores the given topic as the picked topic, replacing any earlier pick.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi

internal class SelectTopicAction(
    private val topic: HupuPostApi.Topic,
    private val pickedTopic: MutableState<HupuPostApi.Topic?>,
) : () -> Unit {
    override fun invoke() {
        pickedTopic.value = topic
    }
}
