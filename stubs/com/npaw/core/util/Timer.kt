// Stand-in for the analytics SDK's timer, which can't be had: ticks on the creating thread's looper.
package com.npaw.core.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class Timer(private var timerEvent: TimerEventListener?, private val interval: Long) {
    interface TimerEventListener {
        fun onTimerEvent(delta: Long)
    }

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var lastTick = 0L
    private var running = false

    private val tick: Runnable = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            val delta = now - lastTick
            lastTick = now
            timerEvent?.onTimerEvent(delta)
            if (running) handler.postDelayed(this, interval)
        }
    }

    fun start() {
        if (running) return
        running = true
        lastTick = SystemClock.uptimeMillis()
        handler.postDelayed(tick, interval)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun destroy() {
        stop()
        timerEvent = null
    }
}
