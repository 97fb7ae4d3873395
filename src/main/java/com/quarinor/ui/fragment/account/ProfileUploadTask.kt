/*
 * Uploads the fragment's chosen image through its view model, as the delayed last step of saving,
 * with a MIME type looked up from the file extension.
 */
package com.quarinor.ui.fragment.account

import android.webkit.MimeTypeMap

class ProfileUploadTask(
    private val fragment: AccountSettingFragment
) : Runnable {
    override fun run() {
        fragment.file?.let { file ->
            val dotIndex = file.name.lastIndexOf(".")
            val extension = if (dotIndex >= 0) file.name.substring(dotIndex) else ""
            val mimeType = if (extension.isNotEmpty()) MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension.substring(1)
            ) else
                "application/octet-stream"
            // An extension the lookup does not know gives null, and then nothing is uploaded.
            mimeType?.let { type ->
                fragment.viewModel.uploadProfile(fragment.requireContext(), file, type)
            }
        }
    }

}
