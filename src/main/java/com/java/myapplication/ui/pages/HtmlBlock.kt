/*
 * Lists the kinds of block a parsed post body can contain, so a renderer can match each case
 * exhaustively.
 */
package com.java.myapplication.ui.pages

/**
 * Sealed, so a when over HtmlBlock needs no else branch.
 */
sealed class HtmlBlock {
  data class Text(val text: String, val spans: List<HtmlSpan>) : HtmlBlock()
  data class Image(val url: String) : HtmlBlock()
  data class Video(val url: String, val cover: String) : HtmlBlock()
  data class Audio(val url: String) : HtmlBlock()
  data class Vote(val voteId: Int) : HtmlBlock()
  data class LinkCard(val url: String, val title: String) : HtmlBlock()
}
