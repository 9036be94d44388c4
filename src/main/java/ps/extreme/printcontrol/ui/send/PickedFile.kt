package ps.extreme.printcontrol.ui.send

import android.net.Uri

/** A file chosen for sending. */
data class PickedFile(val uri: Uri, val name: String, val mime: String)
