package ps.extreme.printcontrol.data.model

import kotlinx.serialization.Serializable

/** One page of the job history. */
@Serializable
data class JobsResponse(
    val jobs: List<PrintJob> = emptyList(),
    val page: Int = 1,
    val pages: Int = 1,
    val total: Int = 0,
)
