package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.Repository
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber

class ScriptureViewModel(private val app: Application) : AndroidViewModel(app) {
	private val repository: Repository = Repository()
	private val _status: MutableLiveData<Status> = MutableLiveData()
	val status: LiveData<Status> get() = _status
	private val _result: MutableLiveData<StatusResponse> = MutableLiveData()
	private val coroutineScope = CoroutineScope(Dispatchers.Default)
	val response: LiveData<ResponseFromBackend> = MutableLiveData()
	companion object {
		// Null means no outcome is known yet; only an explicit false blocks uploads.
		@JvmField
		var isResetProgressSuccess: Boolean? = null
	}

	fun uploadProfile(context: Context, file: File, type: String) {
		coroutineScope.launch {
			val statusNotConnected = Status.NOT_CONNECTED
			try {
				_status.value = Status.LOADING
				// A failed progress reset is reported as NOT_CONNECTED, the same as having no
				// network.
				if (!isConnected(app) || isResetProgressSuccess == false) {
					_status.value = statusNotConnected
					return@launch
				}

				val token = PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.token", null)
				if (token == null) {
					_status.value = statusNotConnected
					return@launch
				}
				val isGuest = PreferenceManager.getDefaultSharedPreferences(app)
					.getInt("com.bibletag.util.IsGuest", 0)
				// Any nonzero guest flag stops the upload before any request is sent.
				if (isGuest != 0) {
					_status.value = statusNotConnected
					return@launch
				}

				val fileName = file.name
				val fileRequest = createUploadRequest(fileName, file, type)
				val responseObject: Response<StatusResponse>? = repository.uploadProfile(token, fileRequest)

				_status.value = handleResponse(responseObject)
				// Retry the upload once the token has been refreshed
				if (responseObject?.raw()?.code == 401) {
					// The whole upload runs again only when the refresh returns SUCCESS, and the
					// token is read from preferences again at that point.
					if (AuthenticationUtil().refreshToken(token, context, coroutineScope, repository) == Status.SUCCESS)
						uploadProfile(context, file, type)
				} else if (responseObject?.raw()?.message == "The token has been blacklisted")
					uploadProfile(context, file, type)
				// An error response has no body, so this can set null.
				_result.value = responseObject?.body()
			} catch (e: Exception) {
				Timber.tag("uploadProfile").e(e)
				_status.value = Status.FAILED
			}
		}
	}

}
