/*
 * Maps the app's icon names to Material icons in one place, so screens refer to names such as back
 * or poll and a different image can be swapped in here. Each entry is a getter, so this object
 * holds no icon fields.
 */
package com.java.myapplication.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.MailOutline
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.ui.graphics.vector.ImageVector

/** 应用内图标。占位：取自 material-icons-core 中形状最接近的图标。 */
object HupuIcons {
    /**
     * Auto-mirrored, so the arrow flips in right-to-left layouts.
     */
    val back: ImageVector get() = Icons.AutoMirrored.Rounded.ArrowBack
    val close: ImageVector get() = Icons.Rounded.Close
    /**
     * comment and metaComment use the same icon, as do light and metaLightFilled; either name can
     * be remapped here without affecting its twin.
     */
    val comment: ImageVector get() = Icons.Rounded.MailOutline
    val edit: ImageVector get() = Icons.Rounded.Edit
    val globe: ImageVector get() = Icons.Rounded.Info
    val iosShare: ImageVector get() = Icons.Rounded.Share
    val light: ImageVector get() = Icons.Rounded.ThumbUp
    val mail: ImageVector get() = Icons.Rounded.Email
    val metaComment: ImageVector get() = Icons.Rounded.MailOutline
    val metaLightFilled: ImageVector get() = Icons.Rounded.ThumbUp
    val poll: ImageVector get() = Icons.AutoMirrored.Rounded.List
    val searchOutlined: ImageVector get() = Icons.Outlined.Search
    val spa: ImageVector get() = Icons.Rounded.Favorite
    val starRate: ImageVector get() = Icons.Rounded.Star
    val swapHoriz: ImageVector get() = Icons.Rounded.Refresh
}
