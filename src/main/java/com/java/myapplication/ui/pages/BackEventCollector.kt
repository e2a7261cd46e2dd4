/*
 * Holds a shared collector that accepts each back event and ignores it.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal val BackEventCollector = FlowCollector<BackEventCompat> { }
