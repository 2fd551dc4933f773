/*
 * Counter shared through one instance held in a nested object. AtomicInteger keeps concurrent
 * increments and decrements from being lost.
 */
package com.mitara.pro.netty

import java.util.concurrent.atomic.AtomicInteger

/**
 * 次数相关信息保存
 */
class CallCounter {
    private var count = AtomicInteger(0)

    /**
     * Returns nothing, so read countNumber for the resulting value.
     */
    fun decrementAndGet() {
        count.decrementAndGet()
    }

    val countNumber: Int
        get() = count.get()

    fun incrementAndGet() {
        count.incrementAndGet()
    }

    fun reset() {
        count.set(0)
    }

    companion object {
        @JvmField val instance: CallCounter = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    object Holder {
        val INSTANCE = CallCounter()
    }
}
