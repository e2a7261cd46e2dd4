/*
 * Orders replies by lights, highest first, because the arguments are compared swapped.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuReply

internal class LightsDescendingComparator : Comparator<HupuReply> {
    override fun compare(o1: HupuReply, o2: HupuReply): Int = compareValues(o2.lights, o1.lights)
}
