package com.java.myapplication.data

// Orders map entries by their String key.
class HupuAccountUploadReplyImageSortedBy1<T> : Comparator<Any?> {
    override fun compare(aRaw: Any?, bRaw: Any?): Int {
        val a = (aRaw as Map.Entry<String?, Any?>).key
        val b = (bRaw as Map.Entry<String?, Any?>).key
        // Null keys sort before all non-null keys, per compareValues.
        return compareValues(a, b)
    }
}
