/*
 * Mutable holder for a Rect, starting at Rect.Zero; plain var writes do not trigger recomposition.
 */
package com.java.myapplication.ui.pages

import androidx.compose.ui.geometry.Rect

class RectRef { var value = Rect.Zero }
