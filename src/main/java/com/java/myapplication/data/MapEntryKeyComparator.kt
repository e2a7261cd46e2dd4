package com.java.myapplication.data

// Orders map entries by their String key.
class MapEntryKeyComparator<T> : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        val a = (left as Map.Entry<String?, Any?>).key
        val b = (right as Map.Entry<String?, Any?>).key
        // Null keys sort before all non-null keys, per compareValues.
        return compareValues(a, b)
    }
}
