/*
 * Three results of a local sticker import: added, duplicate or failed.
 */
package com.java.myapplication.data

enum class LocalStickerImport { ADDED, DUPLICATE, FAILED }
