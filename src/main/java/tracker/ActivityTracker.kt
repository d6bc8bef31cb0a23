/*
 * Re-exports lifecycle.ActivityTracker in this package through an alias.
 */
package tracker

typealias ActivityTracker = lifecycle.ActivityTracker
