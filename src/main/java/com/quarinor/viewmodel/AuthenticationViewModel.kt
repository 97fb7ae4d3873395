/*
 * Runs the sign-in, registration, account activation, resend-code and password-reset flows, plus a
 * countdown that controls when the resend-code link appears. Each network method launches a
 * coroutine on the main dispatcher and sets status to LOADING. It stops with NOT_CONNECTED when
 * offline, and otherwise runs the Repository call on the IO dispatcher and posts the body to auth,
 * mAuth or result. In most cases handleErrorResponse first maps the Retrofit response onto status
 * and message. Default shared preferences hold the access token, guest flag and last sync time,
 * which are read and written across calls; a separate preferences file holds the countdown's
 * trigger time for startTimer.
 */
package com.quarinor.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.Repository
import com.quarinor.model.db.AppDatabase
import com.quarinor.model.response.error.ErrorResponse
import com.quarinor.model.response.success.AuthenticationModel
import com.quarinor.model.response.success.MergedAuthenticationModel
import com.quarinor.model.response.success.StatusResponse
import com.quarinor.util.Status
import com.quarinor.util.getBase64
import com.quarinor.util.isConnected
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber

class AuthenticationViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Parent of every coroutine started through coroutineScope, so cancelling it in onCleared
     * stops all requests still running.
     */
    private val viewModelJob = Job()
    /**
     * The main dispatcher lets coroutines set LiveData .value directly; blocking repository work
     * is moved to IO with withContext.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + viewModelJob)


    private val repository = Repository(AppDatabase.getInstance(app))

    private val _auth = MutableLiveData<AuthenticationModel?>()
    val auth: LiveData<AuthenticationModel?> = _auth

    /**
     * Filled only by the branch of login that runs with a stored token; auth is filled by the
     * other branch and by activateAccount.
     */
    private val _mAuth = MutableLiveData<MergedAuthenticationModel?>()
    val mAuth: LiveData<MergedAuthenticationModel?> = _mAuth

    private val _message = MutableLiveData<ErrorResponse?>()
    val message: LiveData<ErrorResponse?> = _message

    private val _result = MutableLiveData<StatusResponse?>()
    val result: LiveData<StatusResponse?> = _result

    private val _status = MutableLiveData<Status?>()
    val status: LiveData<Status?> = _status

    private val _timer = MutableLiveData<SpannableStringBuilder?>()
    val timer: LiveData<SpannableStringBuilder?> = _timer

    private var countDownTimer: CountDownTimer? = null
    /**
     * Public and mutable, so the view can reset it; init sets false and the countdown sets true
     * once it ends.
     */
    val _showResendCode = MutableLiveData<Boolean?>()

    val showResendCode: LiveData<Boolean?> = _showResendCode

    /**
     * Key for the countdown value in timerMemory; 0 is written whenever the countdown ends or the
     * ViewModel is cleared.
     */
    private val triggerTime = "TRIGGER_TIME"
    private val timerMemory: SharedPreferences = app.getSharedPreferences("com.bibletag.viewmodel.timerMemory", Context.MODE_PRIVATE)

    init {
        _showResendCode.value = false
    }



    /**
     * A null or unsuccessful response with an error body and an HTTP code below 500 is parsed into
     * ErrorResponse and posted to message. Its status is FORBIDDEN_ENTITY for 422,
     * TOO_MANY_REQUEST for 429 and REQUEST_ERROR otherwise, so 401 gives REQUEST_ERROR. A null
     * response, no error body or a code of 500 or more gives FAILED and leaves message as it was.
     */
    private fun handleErrorResponse(response: Response<*>?) {
        when {
            (response == null || !response.isSuccessful) -> {
                when {
                    (response?.errorBody() != null && response.raw().code < 500) -> {
                        // Gson throws on a body that is not valid JSON; that exception reaches the
                        // caller's catch, which sets FAILED.
                        val msg: ErrorResponse = Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        if (response.raw().code == 422) {
                            _status.value = Status.FORBIDDEN_ENTITY
                        }else if (response.raw().code == 429) {
                            _status.value = Status.TOO_MANY_REQUEST
                        }else {
                            _status.value = Status.REQUEST_ERROR
                        }
                        _message.value = msg
                    }
                    else -> {
                        _status.value = Status.FAILED
                    }
                }
            }
            // Reached only with a non-null response, since null is taken by the first branch.
            response.isSuccessful -> {
                _status.value = Status.SUCCESS
                // Stores the current wall-clock time as the last sync time on every successful
                // response.
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong("com.bibletag.util.Last.Sync", System.currentTimeMillis())
                    .apply()
            }
        }
    }

    /**
     * Leaves mAuth, timer and showResendCode untouched.
     */
    fun clearValue() {
        _auth.value = null
        _message.value = null
        _result.value = null
        _status.value = null
    }

    /**
     * With no stored token this calls repository.login and posts to auth. With a token it calls
     * repository.loginFromGuest with that token and posts to mAuth.
     */
    fun login(email: String, password: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch

                }
                val accessToken = PreferenceManager.getDefaultSharedPreferences(app)
                    .getString("com.bibletag.util.token", null)
                when (accessToken) {
                    null -> {
                        val response = withContext(Dispatchers.IO) {
                            repository.login(email, password)
                        }
                        if (response?.isSuccessful == true) {
                            // IsGuest is stored as 0 when the response carries a name and 1
                            // otherwise. The new token replaces the stored one so later calls use
                            // it.
                            response.body()?.let {
                                PreferenceManager.getDefaultSharedPreferences(app).edit()
                                    .putInt("com.bibletag.util.IsGuest", if (it.name != null) 0 else 1)
                                    .apply()
                                PreferenceManager.getDefaultSharedPreferences(app).edit()
                                    .putString("com.bibletag.util.token", it.accessToken)
                                    .apply()
                            }
                        }
                        handleErrorResponse(response)
                        // On failure the body is null, so auth is cleared alongside the error
                        // status.
                        _auth.value = response?.body()
                    }
                    else -> {
                        val response = withContext(Dispatchers.IO) {
                            repository.loginFromGuest(accessToken, email, password)
                        }
                        if (response?.isSuccessful == true) {
                            response.body()?.let {

                                // This branch always stores IsGuest as 0 and takes the new token
                                // from the token field rather than accessToken.
                                PreferenceManager.getDefaultSharedPreferences(app).edit()
                                    .putInt("com.bibletag.util.IsGuest", 0)
                                    .apply()
                                PreferenceManager.getDefaultSharedPreferences(app).edit()
                                    .putString("com.bibletag.util.token", it.token)
                                    .apply()

                            }
                        }
                        // The blacklisted guest token is dropped, so the retry signs in directly.
                        if (response?.raw()?.message == "The token has been blacklisted") {
                            PreferenceManager.getDefaultSharedPreferences(app).edit()
                                .remove("com.bibletag.util.token").apply()
                            // The retry is a new launch, so this call first posts its own status
                            // and mAuth. The retry then runs the null-token branch and its results
                            // replace these.
                            login(email, password)
                        }
                        handleErrorResponse(response)
                        _mAuth.value = response?.body()
                    }
                }
            } catch (e: Exception) {
                // Any exception, including a Gson parse error from handleErrorResponse, ends as
                // FAILED.
                Timber.tag("login").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Writing 0 discards any stored deadline, so no countdown outlives this ViewModel.
     */
    override fun onCleared() {
        saveTimer(0) // save 0 value for triggerTime to shared pref
        _timer.value = null // set value of timer to null
        countDownTimer?.cancel() // cancel countdown timer
        viewModelJob.cancel() // cancel coroutine


    }


    /**
     * The stored token, possibly null, is sent with the form fields. context is used only to read
     * or remove the token, while connectivity is checked with app.
     */
    fun register(
        username: String,
        email: String,
        password: String,
        passwordConfirmation: String,
        context: Context
    ) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch

                }
                val accessToken = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("com.bibletag.util.token", null)
                val response = withContext(Dispatchers.IO) {
                        repository.register(
                            accessToken,
                            username,
                            email,
                            password,
                            passwordConfirmation
                        )
                }
                // The blacklisted token is dropped, so the retry registers without one.
                if (response?.raw()?.message == "The token has been blacklisted") {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .remove("com.bibletag.util.token").apply()
                    // As in login, this call still posts its status and result before the
                    // relaunched register replaces them.
                    register(username, email, password, passwordConfirmation, context)
                }
                handleErrorResponse(response)
                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("register").e(e)
                _status.value = Status.FAILED
            }
        }

    }

    /**
     * apply() updates the in-memory preferences at once, so the getLong in startTimer right after
     * sees the new value.
     */
    fun saveTimer(time: Long){
        timerMemory.edit().putLong(triggerTime, time).apply()
    }
    /**
     * The same value is the CountDownTimer's length in milliseconds and, in onTick, a deadline
     * compared with SystemClock.elapsedRealtime(). When the length is longer than the time left to
     * the deadline, the check in onTick ends the countdown.
     */
    fun startTimer(time: Long) {
        saveTimer(time)
        countDownTimer = object : CountDownTimer(timerMemory.getLong(triggerTime,0L), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The stored trigger time minus elapsedRealtime is divided by 1000, giving whole
                // seconds. For example, 90000 ms remaining gives 90, which is shown as minute 1,
                // second 30.
                val seconds = (timerMemory.getLong(triggerTime, 0L) - SystemClock.elapsedRealtime()) / 1000
                val minute = seconds / 60
                val second = seconds - (minute * 60)
                // minute and second are Longs formatted into resend_code_in.
                val msg: String = app.getString(R.string.resend_code_in, minute, second % 60)
                _timer.value = SpannableStringBuilder(msg).apply {
                    // super sets the link colour and underline, then the underline is turned off.
                    // The empty onClick makes the span only change how the text looks.
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {}
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                        }
                    }, msg.indexOf(msg.substringAfterLast(" "), 0, false), msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The timer is stopped here as soon as the stored deadline is reached, even if the
                // CountDownTimer itself has not finished. The resend link then replaces the text.
                if(seconds <= 0){
                    // Unlike onFinish, this path leaves the last countdown text in timer.
                    saveTimer(0L)
                    cancel()
                    _showResendCode.value = true
                }
            }
            // Reached only if the CountDownTimer length runs out before onTick sees the deadline
            // pass; it also clears the timer text.
            override fun onFinish() {
                _timer.value = null
                saveTimer(0L)
                cancel()
                _showResendCode.value = true
            }
        }
        // A countDownTimer set by an earlier call is replaced here without being cancelled.
        countDownTimer?.start()
    }

    /**
     * The email is Base64-encoded before it is sent. If getBase64 returns null, no request runs
     * and handleErrorResponse is skipped, so status stays LOADING and auth becomes null.
     */
    fun activateAccount(emailToEncode: String, activationCode: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch

                }

                // Declared as a nullable var because it is assigned inside the let lambda and read
                // after it.
                var response: Response<AuthenticationModel>? = null
                val emailBase64 = emailToEncode.getBase64()
                emailBase64?.let {
                    response = withContext(Dispatchers.IO) {
                        repository.activateAccount(
                            it,
                            activationCode
                        )
                    }
                    handleErrorResponse(response)
                }
                _auth.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("activateAccount").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Uses the same Base64 pattern as activateAccount, posting to result; a null encoding likewise
     * leaves status at LOADING.
     */
    fun resendActivationCode(emailToEncode: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch

                }
                var response: Response<StatusResponse>? = null
                val emailBase64 = emailToEncode.getBase64()
                emailBase64?.let {
                    response =
                        withContext(Dispatchers.IO) {
                            repository.resendActivationCode(
                                it
                            )
                        }
                    handleErrorResponse(response)
                }
                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("resendActivationCode").e(e)
                _status.value = Status.FAILED
            }
        }
    }

    /**
     * Unlike activateAccount and resendActivationCode, the email is sent as given without Base64
     * encoding.
     */
    fun sendResetCode(email: String) {
        coroutineScope.launch {
            try {
                _status.value = Status.LOADING
                if (!isConnected(app)) {
                    _status.value = Status.NOT_CONNECTED
                    return@launch

                }
                val response = withContext(Dispatchers.IO) {
                        repository.sendResetCode(
                            email
                        )
                }
                handleErrorResponse(response)
                _result.value = response?.body()
            } catch (e: Exception) {
                Timber.tag("sendResetCode").e(e)
                _status.value = Status.FAILED
            }
        }
    }
}
