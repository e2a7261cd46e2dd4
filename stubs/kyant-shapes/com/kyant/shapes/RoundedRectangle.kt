// Stand-in for com.kyant.shapes.RoundedRectangle (the library is not served by Maven Central):
// a plain Compose rounded rectangle, only what this app calls.
package com.kyant.shapes

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/** 四角同半径的圆角矩形。 */
fun RoundedRectangle(cornerRadius: Dp): Shape = RoundedCornerShape(cornerRadius)
