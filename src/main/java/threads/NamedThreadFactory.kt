/*
 * Names each new thread after a prefix and a counter starting at 1, for example io-1, then io-2.
 */
package threads

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable) = Thread(r, "$name-${count.incrementAndGet()}")
}
