package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.request.asDatabaseModel
import com.quarinor.model.response.success.ResponseFromBackend
import com.quarinor.util.AuthenticationUtil
import com.quarinor.util.Status
import com.quarinor.util.isConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@Suppress("DEPRECATION")
class ScriptureViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three lateinit properties must be assigned before sendProgress, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var app: Application
    lateinit var coroutineScope: CoroutineScope
    lateinit var repository: Repository

    /** Network status-Loading, Success */
    private val _status = MutableLiveData<Status>()
    lateinit var status: LiveData<Status>

    /** Network status after sending progress-Loading, Success, Failed */
    val _progressStatus = MutableLiveData<Status>()

    /** To get a single response and show to user*/
    val _response = MutableLiveData<ResponseFromBackend>()
    lateinit var response: LiveData<ResponseFromBackend>

    /**
     * Reset to 0 after a successful send leaves the progress table empty.
     */
    var sendOfflineProgress = 0

    companion object {
        /**
         * Only an explicit false diverts progress to Room; null and true both let the request go
         * to the backend.
         */
        var isResetProgressSuccess : Boolean? = null
    }


    /**
     * Save user's reading progress to Database and Backend
     * @param sendProgressModel Model that has information about reading progress
     * @param context contextReference to access default shared preference values
     * @param offlineProgress If true, progress has already been saved to the database and
     * need not saving another time.
     * @param id ID of the specific offline progress stored in Database
     **/
    fun sendProgress(
        sendProgressModel: SendProgressModel,
        context: Context,
        offlineProgress: Boolean,
        id: Int? = null
    ) {
        coroutineScope.launch {
            try {

                _progressStatus.value = Status.LOADING

                // If offlineProgress is true, this has already been saved to Database and shouldn't be saved again
                if (!offlineProgress) {
                    // To show the 'READ' status of the newly saved book progress
                    setIsRead(sendProgressModel)

                    // Reported as saved before the request is made; a later failure overwrites
                    // this with FAILED.
                    _progressStatus.value = Status.SUCCESS
                    _response.value =
                        ResponseFromBackend(app.getString(R.string.progress_has_been_saved))
                }


                // Check if network is connected or progress reset request is failing on backend. If either is true, save progress to Room.
                if (!app.isConnected || isResetProgressSuccess == false) {
                    // If offlineProgress is true, progress is already in DB and doesn't need adding again
                    if (!offlineProgress) {
                        val sendProgressOffline = sendProgressModel.asDatabaseModel()
                        repository.addProgressToDB(sendProgressOffline)
                    }
                    // Progress that came from the database is left there untouched, to be sent on
                    // a later call.
                    return@launch
                }


                // Read the saved token and send request
                val token = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "com.bibletag.util.token",
                    null
                )

                // If token is null, either this is guest user or token from backend has expired.
                if (token == null) {
                    // Only a stored value of 1 marks a guest; a missing key reads as 0, and any
                    // non-guest ends the call here without sending.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getInt("com.bibletag.util.IsGuest", 0) == 1) {
                        loginAsGuest()
                    }
                    return@launch
                }


                // Only the request runs on Dispatchers.IO; the LiveData value setters here require
                // the main thread, so coroutineScope must dispatch on it.
                val sendProgress = withContext(Dispatchers.IO) {
                    repository.sendProgressModel(token, sendProgressModel)
                }


                // Request successful
                if (sendProgress?.isSuccessful == true) {

                    // Remove the sent offline progress from Room Database
                    if (id != null) {
                        withContext(Dispatchers.IO) {
                            repository.removeProgress(id)
                        }

                        // The offline counter is cleared only once every queued entry has been
                        // sent and removed.
                        if (repository.getAllProgressInDB().isEmpty()) {
                            sendOfflineProgress = 0
                        }
                    }

                    if (!offlineProgress) {
                        // Update number of saveProgress request in Queue
                        isSaveProgressQueued()
                    }
                }


                // Call function again with new token generated using refresh token
                else if (sendProgress != null && sendProgress.raw().code == 401) {
                    val refreshTokenStatus =
                        AuthenticationUtil().refreshToken(token, context, coroutineScope, repository)

                    // Retries only after a successful refresh; each retry launches a new coroutine
                    // through the same scope.
                    if (refreshTokenStatus == Status.SUCCESS) {
                        sendProgress(
                            sendProgressModel = sendProgressModel,
                            context = context,
                            offlineProgress = offlineProgress,
                            id = id
                        )
                    }
                }


                // Call function again after set delay
                else if (sendProgress != null && sendProgress.raw().code == 429) {
                    // Waits 5000 ms (5 s) before resending; every further 429 repeats the wait.
                    delay(5000)
                    sendProgress(
                        sendProgressModel = sendProgressModel,
                        context = context,
                        offlineProgress = offlineProgress,
                        id = id
                    )
                }


                // If token expired error is returned, retry
                else if (sendProgress?.raw()?.message == "The token has been blacklisted") {
                    // Matches the HTTP reason phrase exactly, so any other wording falls through
                    // to the next branch.
                    sendProgress(
                        sendProgressModel = sendProgressModel,
                        context = context,
                        offlineProgress = offlineProgress,
                        id = id
                    )
                }


                // Request failed, save progress to Room Database
                else if (sendProgress != null && !sendProgress.isSuccessful) {
                    // Any other unsuccessful response keeps the progress by storing it in Room.
                    val sendOfflineRequest = sendProgressModel.asDatabaseModel()
                    repository.addProgressToDB(sendOfflineRequest)
                    _progressStatus.value = Status.FAILED
                }


                sendProgress?.body()
            } catch (e: Exception) {
                Timber.tag("sendProgress").e(e)
                // Only fresh progress is stored; entries that came from the database are still
                // there.
                if (!offlineProgress) {
                    val sendOfflineRequest = sendProgressModel.asDatabaseModel()
                    repository.addProgressToDB(sendOfflineRequest)
                }
                _progressStatus.value = Status.FAILED
            }
        }
    }

}
