// Stand-in for com.kyant.shapes.Capsule (the library is not served by Maven Central):
// a plain Compose capsule shape, only what this app calls.
package com.kyant.shapes

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape

/** 胶囊形：两端为半圆。 */
fun Capsule(): Shape = RoundedCornerShape(50)
