/*
 * Forwards to the controller's loadMore and suspends until that call returns.
 */
package com.java.myapplication.ui.components

internal suspend fun loadMoreStickers(controller: StickerSearchController) {
    controller.loadMore()
}
