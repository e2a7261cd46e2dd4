/*
 * Reruns the home page load through homePageLoad, passing along the caller's refreshing, loading,
 * failed and page state holders with a true flag.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuBoardPage
import com.java.myapplication.data.HupuRepository

/**
 * Every state holder is forwarded unchanged, so whatever homePageLoad writes lands in the caller's
 * Compose state.
 */
private suspend fun refreshHomePageAgain(repo: HupuRepository, refreshing: MutableState<Boolean>, loading: MutableState<Boolean>, failed: MutableState<Boolean>, page: MutableState<HupuBoardPage?>) {
  homePageLoad(repo, refreshing, loading, failed, page, true)
}
