/*
 * Declares an empty marker interface with no members.
 */
package select

interface ClauseHandle
