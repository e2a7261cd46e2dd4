/*
 * A no-argument callback that hands the captured topic's url to onSelect each time it is invoked.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

internal class TopicUrlSelectAction(private val onSelect: (String) -> Unit, private val topic: HupuTopicInfo) : () -> Unit {
  override fun invoke() {
    onSelect(topic.url)
  }
}
