package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): the pages and JSON of categories, boards, topic pages, search, user space, posting.

import okhttp3.mockwebserver.MockResponse

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.zoneArea(call: ForumStandIn.Call): MockResponse? = null
