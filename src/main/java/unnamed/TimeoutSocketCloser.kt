/*
 * Closes the wrapped socket when TimeoutBase signals a timeout, and reports timeouts as
 * SocketTimeoutException.
 */
package unnamed

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class TimeoutSocketCloser(private val socket: Socket) : TimeoutBase() {
  override fun newTimeoutException(cause: IOException?): IOException {
    val t = SocketTimeoutException("timeout")
    if (cause != null) {
      t.initCause(cause)
    }
    return t
  }

  override fun timedOut() {
    try {
      socket.close()
    } catch (e: Exception) {
      TimeoutLogger.get().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
    } catch (e: AssertionError) {
      // An AssertionError is logged only when isAndroidAssertion accepts it; any other is
      // rethrown.
      if (isAndroidAssertion(e)) {
        TimeoutLogger.get().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
      } else {
        throw e
      }
    }
  }
}
