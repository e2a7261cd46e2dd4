package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

private object DqRankBackNoOp : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
