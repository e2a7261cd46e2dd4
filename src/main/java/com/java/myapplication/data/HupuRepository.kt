package com.java.myapplication.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HupuRepository {

    /** GET a forum page or JSON through the app's client, with the signed-in cookie; null on failure. */
    private suspend fun get(url: String): String? = HupuApi.fetchText(url, cookie = true)

    // region threads, replies, floors, authors (public members)
    // endregion

    // region zones, boards, topics, search, user space (public members)
    // endregion

    // region scores, schedules, NBA tables (public members)
    // endregion

    /**
     * Parsing is CPU-bound, so it runs on Dispatchers.Default rather than the caller's dispatcher.
     * Every helper below follows the same pattern.
     */
    private suspend fun board(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseBoardPage(html)
    }

    private suspend fun categories(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseCategories(html)
    }

    private suspend fun commonSubjects(html: String) = withContext(Dispatchers.Default) {
        HupuCommonParser.parseScoreHome(html)
    }

    private suspend fun commonTree(json: String) = withContext(Dispatchers.Default) {
        HupuCommonParser.parseCommonTree(json)
    }

    private suspend fun floorReplies(json: String, parent: HupuReply, tid: String) =
        withContext(Dispatchers.Default) {
            // A null page from the parser stays null. Only the sub-replies get media from
            // HupuReplyMediaIndex, looked up by tid; the parent reply is kept as passed in.
            HupuParser.parseFloorReplies(json, parent)?.let { page ->
                page.copy(subReplies = HupuReplyMediaIndex.applyTo(tid, page.subReplies))
            }
        }

    private suspend fun threadDetail(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseThreadDetail(html)
    }

    private suspend fun soccerSchedule(html: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseSoccerSchedule(html)
    }

    private suspend fun schedule(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseSchedule(json)
    }

    private suspend fun playerStatsTable(html: String) = withContext(Dispatchers.Default) {
        NbaRankParser.parseSingle(html)
    }

    private suspend fun standings(html: String) = withContext(Dispatchers.Default) {
        NbaRankParser.parseBlockGrouped(html)
    }

    /**
     * Uses the same single-table parser as playerStatsTable.
     */
    private suspend fun teamStatsTable(html: String) = withContext(Dispatchers.Default) {
        NbaRankParser.parseSingle(html)
    }

    private suspend fun scoreComments(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseComments(json)
    }

    private suspend fun hottestComments(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseHottestComments(json)
    }

    private suspend fun scoreGroupNodes(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseGroupNodes(json)
    }
}
