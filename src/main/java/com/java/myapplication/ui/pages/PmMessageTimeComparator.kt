/*
 * Orders PmMessage values by time, earliest first; equal times compare as zero.
 */
package com.java.myapplication.ui.pages

class PmMessageTimeComparator : Comparator<PmMessage> {
    override fun compare(a: PmMessage, b: PmMessage): Int = compareValues(a.time, b.time)
}
