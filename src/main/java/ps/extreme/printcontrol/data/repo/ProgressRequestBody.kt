/*
 * Reports upload progress by passing the delegate's bytes through a counting sink, keeping the
 * delegate's type and length.
 */
package ps.extreme.printcontrol.data.repo

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Wraps [delegate] and reports the bytes written so far, with the total, to [listener]. */
class ProgressRequestBody(
    private val delegate: RequestBody,
    private val listener: (sent: Long, total: Long) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // total is the delegate's contentLength, which may be -1 when the length is unknown.
        val total = contentLength()
        var sent = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: okio.Buffer, byteCount: Long) {
                super.write(source, byteCount)
                sent += byteCount
                listener(sent, total)
            }
        }.buffer()
        delegate.writeTo(counting)
        // The buffered wrapper holds bytes back until it emits them, so flushing makes the last
        // listener call report every byte.
        counting.flush()
    }
}
