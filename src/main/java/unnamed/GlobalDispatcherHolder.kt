/*
 * Holds one process-wide mutable Dispatcher reference, null until something assigns it.
 */
package unnamed

object GlobalDispatcherHolder {
    var dispatcher: Dispatcher? = null
}
