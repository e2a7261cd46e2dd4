/*
 * Starts a home page load through homePageLoad with the caller's state holders and the trailing
 * flag set to true.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuBoardPage
import com.java.myapplication.data.HupuRepository

/**
 * Must be called from a coroutine because homePageLoad suspends.
 */
internal suspend fun refreshHomePageOnce(repo: HupuRepository, refreshing: MutableState<Boolean>, loading: MutableState<Boolean>, failed: MutableState<Boolean>, page: MutableState<HupuBoardPage?>) {
  homePageLoad(repo, refreshing, loading, failed, page, true)
}
