/*
 * Gives the coroutines package's context factory a second name in this package.
 */
package j2

typealias CoroutineContextFactory = coroutines.CoroutineContextFactory
