/*
 * Drives a screen that picks one file and sends it as a print job through the repository, exposing
 * all of it as a single immutable state flow. On creation it loads printers and sites once. onFile
 * checks and records the pick, and the setters store the job options. submit reads the file bytes
 * off the main thread and then calls submitJob, feeding progress into state and ending with either
 * a success message or an error. The UI clears a shown success message with consumeSuccess.
 */
package ps.extreme.printcontrol.ui.send

import android.app.Application
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.data.repo.PrintControlRepository
import ps.extreme.printcontrol.ui.util.toUserMessage

class SendViewModel(
    application: Application,
    private val repo: PrintControlRepository,
) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(SendUiState())
    val state: StateFlow<SendUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Printers and sites load one after the other. A failure of either yields an empty
            // list, and no error is put into state.
            val printers = repo.printers().getOrElse { emptyList() }
            val sites = repo.sites().getOrElse { emptyList() }
            _state.update { it.copy(printers = printers, sites = sites) }
        }
    }

    /**
     * Receives a picked file URI. Only PDF/JPG/PNG are accepted; a file is rejected
     * only when the resolver reports a known, unsupported mime type.
     */
    fun onFile(uri: Uri, resolver: ContentResolver) {
        val ctx = getApplication<Application>()
        val mime = resolver.getType(uri).orEmpty()
        // A file passes on a listed mime type or on the URI text's extension. For example, type
        // "application/octet-stream" with a path ending ".pdf" is accepted.
        val allowed = mime in setOf("application/pdf", "image/jpeg", "image/png", "image/jpg") ||
            uri.toString().let { it.lowercase().run { endsWith(".pdf") || endsWith(".jpg") || endsWith(".jpeg") || endsWith(".png") } }
        // Rejection needs a known type and no matching extension. When getType returns null, the
        // mime is blank, so the file is let through even with another extension.
        if (!allowed && mime.isNotBlank()) {
            _state.update { it.copy(file = null, error = ctx.getString(R.string.send_unsupported)) }
            return
        }
        // Take a read permission so we can re-open the URI for the upload later.
        runCatching {
            // The grant can throw when the provider offers no persistable permission. The failure
            // is ignored and the pick still goes ahead.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val name = queryName(resolver, uri) ?: "document"
        // The type is guessed from the name only when the resolver gave none. Any name not ending
        // in .pdf or .png, including one with no extension, becomes image/jpeg.
        val finalMime = mime.ifBlank {
            when {
                name.endsWith(".pdf", true) -> "application/pdf"
                name.endsWith(".png", true) -> "image/png"
                else -> "image/jpeg"
            }
        }
        _state.update {
            it.copy(
                file = PickedFile(uri, name, finalMime),
                error = null,
                success = null,
            )
        }
    }

    fun setPrinter(name: String) = _state.update { it.copy(printerName = name) }
    fun setSite(id: String) = _state.update { it.copy(siteId = id) }
    fun setColor(value: Boolean) = _state.update { it.copy(color = value) }
    fun setDuplex(value: Boolean) = _state.update { it.copy(duplex = value) }

    fun consumeSuccess() = _state.update { it.copy(success = null) }

    fun submit() {
        // The options are snapshotted here, so changes made to printer, site, color or duplex
        // after submit do not affect this job.
        val s = _state.value
        val ctx = getApplication<Application>()
        val file = s.file
        if (file == null) {
            _state.update { it.copy(error = ctx.getString(R.string.send_no_file)) }
            return
        }
        viewModelScope.launch {
            // Clearing error and success here removes the outcome of any earlier attempt before
            // the new one starts.
            _state.update { it.copy(uploading = true, progress = 0, error = null, success = null) }
            val bytes = withContext(Dispatchers.IO) {
                // The whole file is read into memory. A null stream or a failed open or read (the
                // file gone, or the grant lost) yields null, which is reported as an unknown error.
                runCatching { ctx.contentResolver.openInputStream(file.uri)?.use { it.readBytes() } }.getOrNull()
            }
            if (bytes == null) {
                _state.update { it.copy(uploading = false, error = ctx.getString(R.string.error_unknown)) }
                return@launch
            }
            val result = repo.submitJob(
                fileName = file.name,
                mime = file.mime,
                bytes = bytes,
                printerName = s.printerName,
                siteId = s.siteId,
                color = s.color,
                duplex = s.duplex,
                onProgress = { p -> _state.update { it.copy(progress = p) } },
            )
            result
                .onSuccess {
                    // The file is cleared only on success. On failure it stays picked, so the job
                    // can be submitted again.
                    _state.update {
                        it.copy(
                            uploading = false,
                            progress = 100,
                            file = null,
                            success = ctx.getString(R.string.send_success),
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            uploading = false,
                            error = error.toUserMessage(ctx),
                        )
                    }
                }
        }
    }

    /**
     * Prefers the provider's display name. It falls back to the last path segment when the query
     * returns no cursor, no column or no row, and that fallback may still be null.
     */
    private fun queryName(resolver: ContentResolver, uri: Uri): String? {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        val cursor = resolver.query(uri, projection, null, null, null) ?: return uri.lastPathSegment
        cursor.use {
            val idx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && it.moveToFirst()) return it.getString(idx)
        }
        return uri.lastPathSegment
    }
}
