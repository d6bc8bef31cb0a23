/*
 * Declares an empty marker interface that carries no members.
 */
package coroutine

interface ClauseOwner
