/*
 * A back-event collector that discards every event it is given.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat

import kotlinx.coroutines.flow.FlowCollector

private val SubPageBackNoOpCollector =
    FlowCollector<BackEventCompat> { _ -> }
