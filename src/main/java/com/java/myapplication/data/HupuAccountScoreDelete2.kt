/*
 * Deletes the score record named by outBizType and outBizNo through gamesWriteHealing and returns
 * the error text from gamesErrOf.
 */
package com.java.myapplication.data

import org.json.JSONObject

internal suspend fun HupuAccount.scoreDelete2(bizType: String, bizNo: String): String? =
    gamesErrOf(gamesWriteHealing("/bpl/user/record/comment/delete", 1, "score", "8.0.99") {
        JSONObject().put("outBizType", bizType).put("outBizNo", bizNo).put("type", "score")
    })
