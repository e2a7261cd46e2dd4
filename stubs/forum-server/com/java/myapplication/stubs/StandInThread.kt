package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): the pages and JSON of threads, replies, floors, authors, votes.

import okhttp3.mockwebserver.MockResponse

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.threadArea(call: ForumStandIn.Call): MockResponse? = null
