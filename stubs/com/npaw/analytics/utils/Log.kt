// Stand-in for the analytics SDK's log module, which can't be had: `Log.analytics` on the shared logger.
package com.npaw.analytics.utils

import com.npaw.shared.extensions.Log as SharedLog

object Log {
    private val module = SharedLog.Module("analytics")
    val SharedLog.analytics: SharedLog.Module get() = module
}
