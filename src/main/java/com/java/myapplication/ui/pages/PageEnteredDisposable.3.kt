package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

class PageEnteredDisposable(
	private val pageEntered: MutableState<Boolean>,
) : DisposableEffectResult {

	override fun dispose() {
		// Clears the flag first, so a repeated dispose skips SecondaryPage.exit().
		if (isPageEntered(pageEntered)) {
			setPageEntered(pageEntered, false)
			SecondaryPage.exit()
		}
	}
}
