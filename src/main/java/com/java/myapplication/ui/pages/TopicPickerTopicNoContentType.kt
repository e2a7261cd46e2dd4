/*
 * Its type is (Any?) -> Nothing?, so it fits wherever a (HupuTopicInfo) -> Any? is expected.
 */
package com.java.myapplication.ui.pages

/** 话题列表默认的 contentType：恒为 null。 */
internal object TopicPickerTopicNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
