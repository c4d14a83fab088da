// Stand-in for the analytics SDK's thread helper, which can't be had.
package com.npaw.core.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask

object TaskUtil {
    /** Runs [block] on the looper's thread and returns its value; inline when already there or when looper is null. */
    fun <T> runSyncIn(looper: Looper?, block: () -> T): T {
        if (looper == null || looper.isCurrentThread) return block()
        val task = FutureTask(block)
        Handler(looper).post(task)
        return task.get()
    }
}
