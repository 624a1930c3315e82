/*
 * Holds two named Symbol instances kept as shared sentinel values.
 */
package unnamed

object ChannelSentinels {
    val removedTask = Symbol("REMOVED_TASK")
    val closedEmpty = Symbol("CLOSED_EMPTY")
}
