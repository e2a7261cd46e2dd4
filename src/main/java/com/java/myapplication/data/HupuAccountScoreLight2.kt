/*
 * Lights a comment, or cancels its light, through gamesWriteHealing and returns the error text
 * from gamesErrOf.
 */
package com.java.myapplication.data

import org.json.JSONObject

internal suspend fun HupuAccount.scoreLight2(
    subjectId: String,
    commentId: String,
    on: Boolean,
    outState: ArrayList<String>? = null,
): String? {
    val commentKey = JSONObject().put("subjectId", subjectId).put("commentId", commentId)
    val body = JSONObject().put("commentKey", commentKey)
    // Both endpoints receive the same commentKey body.
    val endpoint = if (on) "/bpl/comment/light" else "/bpl/comment/cancelLight"
    val e = gamesErrOf(gamesWriteHealing(endpoint, 9, "light", "8.0.99") { body })
    // The new state is recorded only when no error comes back, and a null outState skips
    // recording.
    if (e == null) outState?.add(if (on) "lit" else "unlit")
    return e
}
