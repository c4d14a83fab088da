// Stand-in for the analytics SDK's logger, which can't be had: writes to android.util.Log.
package com.npaw.shared.extensions

object Log {
    class Module(private val tag: String) {
        fun debug(message: String) = android.util.Log.d(tag, message)
        fun verbose(message: String) = android.util.Log.v(tag, message)
    }
}
