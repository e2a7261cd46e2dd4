/*
 * Produces outlined text field colors with every border transparent, so the field shows only
 * through its fill; the cursor takes the theme's primary color.
 */
package com.java.myapplication.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun huzaiFieldColors(secondary: Boolean = true): TextFieldColors {
    val fill = if (secondary) {
        // Focused and unfocused states share this fill, so focus never changes the background.
        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
    } else {
        Color.Transparent
    }
    return OutlinedTextFieldDefaults.colors(
        focusedContainerColor = fill,
        unfocusedContainerColor = fill,
        disabledBorderColor = Color.Transparent,
        focusedBorderColor = Color.Transparent,
        unfocusedBorderColor = Color.Transparent,
        cursorColor = MaterialTheme.colorScheme.primary
    )
}
