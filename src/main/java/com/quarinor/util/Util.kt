/*
 * Shared helpers for scripture data, preferences and small Android chores. The parsing path uses
 * getJsonFromAssets, the Moshi type and capitalizeFully. changeLanguageData renames stored books,
 * timeline details and the reading queue to the newly chosen language, then rebuilds the
 * preference caches that PrepopulateDatabaseAction first wrote. saveString turns a typed reference
 * list into a SendProgressModel: it reads the AllScriptureModel cache and passes each ';' entry
 * through splitPerOneS, which uses splitVerses for verse lists. The rest are independent helpers
 * for bitmaps, Base64, theme colors, connectivity, toasts, rounding and clearing the database.
 */
package com.quarinor.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.preference.PreferenceManager

import com.quarinor.model.db.AppDatabase
import com.quarinor.model.db.Scriptures
import com.quarinor.model.db.ioThread
import com.quarinor.model.request.SendProgressModel
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.ReadingTimeLine
import com.quarinor.model.response.success.Scripture
import com.quarinor.network.moshi
import com.quarinor.task.LanguageTask
import com.quarinor.task.PrepopulateUserDataTask
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Types

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

import timber.log.Timber

/**
 * Moshi type given to the adapter both by the first fill and by changeLanguageData; each casts the
 * parsed result to Scriptures.
 */
val type: ParameterizedType = Types.newParameterizedType(Scriptures::class.java, List::class.java, Scriptures.Data::class.java, Scriptures.Data.Clause::class.java)

/**
 * Splits on runs of whitespace and rejoins with single spaces. Each word gets its first letter
 * upper-cased and the rest lower-cased with the fixed Locale("in", "ID"), so "the  BOOK" becomes
 * "The Book". Below API 24 (Build N) the string comes back unchanged.
 */
internal fun String.capitalizeFully(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        java.util.stream.Stream.of<String>(
            *this.split(Regex("\\s+")).toTypedArray()
        ).map<String> { w ->
            var result: String
            result = ""
            // An empty piece, as from leading whitespace, makes substring throw and stays "", so "
            // book" becomes " Book".
            try {
                result = w.substring(0, 1).toUpperCase(Locale("in", "ID")) +
                        w.substring(1).toLowerCase(Locale("in", "ID"))
            } catch (ignored: StringIndexOutOfBoundsException) {
            }
            result
        }.collect(java.util.stream.Collectors.joining(" "))
    } else this
}

/**
 * Only rows already in the scripture table are renamed; with an empty table renamedScriptures
 * stays empty and the cleared caches are not rewritten.
 */
fun changeLanguageData(context: Context) {
    ioThread {
        Timber.tag("ChangeLanguage").i("Start")
        val appDatabase = AppDatabase.getInstance(context)
        val data =
            getJsonFromAssets(
                context,
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "com.bibletag.util.Locale.Content",
                    "in"
                )!!
            )
        data?.apply {
            val dataAdapter = moshi.adapter<Any>(type)
            // A JSON null parses to null and skips all renaming.
            val scripturesList = (dataAdapter.fromJson(this.trimIndent()) as Scriptures?)
            if (scripturesList != null) {
                val renamedScriptures = mutableListOf<Scripture>()
                // Each matched row gets the parsed name and abbreviation in memory only; the table
                // itself changes at updateAll.
                appDatabase.scriptureDao().getAllScriptures()
                    ?.forEach { sc ->
                        scripturesList.data?.firstOrNull {
                            it.id == sc.id
                        }?.let {
                            sc.scripture = it.name
                            sc.abbreviation = it.abbreviation
                            renamedScriptures.add(sc)
                        }
                    }

                // This runs before updateAll below, so the lookups match the book names still
                // stored in the database. Each ";"-separated entry names its book by the text
                // before its last space, as saveString reads it.
                val timeLineData = appDatabase.timelineDao().getData()
                for (timeData in timeLineData)
                    timeData.details?.apply {
                        for (s in this.split(";")) appDatabase.scriptureDao().getAllScriptures().firstOrNull {
                            it.scripture.equals(
                                s.substringBeforeLast(" "),
                                true
                            )
                        }?.id?.let { scId ->
                            scripturesList.data?.firstOrNull {
                                it.id == scId
                            }?.name?.let {
                                // replace swaps every occurrence of the old book text anywhere in
                                // details. With Alpha renamed to Beta, "Alpha 1;Alpha 2" becomes
                                // "Beta 1;Beta 2" on the first part already, and the second part
                                // then finds nothing left to replace.
                                timeData.details = timeData.details!!.replace(
                                    s.substringBeforeLast(" "),
                                    it
                                )
                            }
                        }
                    }
                // Rows are written back whether or not any detail changed.
                appDatabase.timelineDao().insertAll(timeLineData)

                val renamedQueue = LinkedList<String>()
                val type: Type = object : TypeToken<Queue<String>?>() {}.type
                val list: Queue<String>? = Gson().fromJson(
                    PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.Queue", null), type
                )
                // Entries whose book is not found, or whose id has no parsed name, are left out of
                // renamedQueue.
                list?.forEach { s ->
                    appDatabase.scriptureDao().getAllScriptures().firstOrNull {
                        it.scripture.equals(s.substringBeforeLast(" "), true)
                    }?.id?.let { scId ->
                        scripturesList.data?.firstOrNull {
                            it.id == scId
                        }?.name?.let {
                            renamedQueue.add(
                                s.replace(
                                    s.substringBeforeLast(" "),
                                    it
                                )
                            )
                        }
                    }
                }
                // These caches are cleared first. They are written again only when renamedScriptures
                // is not empty, so otherwise they stay removed.
                PreferenceManager.getDefaultSharedPreferences(context).edit().also {
                    it.remove("com.bibletag.util.String")
                    it.remove("com.bibletag.util.AllScriptureModel")
                    it.remove("com.bibletag.util.OldScriptureModel")
                    it.remove("com.bibletag.util.NewScriptureModel")
                    it.remove("com.bibletag.util.OldScripture")
                    it.remove("com.bibletag.util.NewScripture")
                }.apply()
                if (renamedScriptures.isNotEmpty())
                    appDatabase.also {
                        it.scriptureDao().updateAll(renamedScriptures)
                        it.scriptureDao().getAllScriptureString().apply {
                            Timber.tag("isFinished").i("DB Finish")
                            val type: Type = object : TypeToken<List<String>>() {}.type
                            val sc = Gson().toJson(this, type)
                            PreferenceManager.getDefaultSharedPreferences(context).run {
                                edit().putString("com.bibletag.util.String", sc).apply()
                            }
                        }
                        scripturesList.data?.let { dts ->
                            val listData = dts.groupBy { it.testamentId }

                            // groupBy lists are never empty, so get(0) reads the first book of
                            // testament 1. Its label, upper-cased in the default locale, replaces
                            // OldScripture, and testament 2 does the same for NewScripture.
                            listData[1]?.get(0)?.run {
                                this.testament?.toUpperCase(Locale.getDefault())?.let { t ->
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().also { edt -> edt.putString("com.bibletag.util.OldScripture", t) }.apply()
                                }
                            }

                            listData[2]?.get(0)?.run {
                                this.testament?.toUpperCase(Locale.getDefault())?.let { t ->
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .also { edt ->
                                            edt.putString(
                                                "com.bibletag.util.NewScripture", t
                                            )
                                        }.apply()
                                }
                            }
                            // These models are built from renamedScriptures, the database rows
                            // carrying the new names, not from the parsed list, so a stored book
                            // with no parsed match is absent from them.
                            Gson().toJson(renamedScriptures, object : TypeToken<List<Scripture?>?>() {}.type)
                                ?.run {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().also { edt ->
                                        edt.putString(
                                            "com.bibletag.util.AllScriptureModel", this
                                        )
                                    }.apply()

                                    PreferenceManager.getDefaultSharedPreferences(context).run {
                                        val type2 =
                                            object : TypeToken<Model<Scripture?>?>() {}.type
                                        Gson().toJson(
                                            Model(renamedScriptures.filter { it.testamentId == 1 }),
                                            type2
                                        ).run {
                                            edit().putString(
                                                "com.bibletag.util.OldScriptureModel", this
                                            ).apply()
                                        }
                                    }
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                        .run {
                                            val type2 =
                                                object : TypeToken<Model<Scripture?>?>() {}.type
                                            Gson().toJson(
                                                Model(renamedScriptures.filter { it.testamentId == 2 }),
                                                type2
                                            ).run {
                                                edit().putString(
                                                    "com.bibletag.util.NewScriptureModel", this
                                                ).apply()
                                            }
                                        }
                                }
                        }
                    }
                Timber.tag("ChangeLanguage").i("Finish 1")
                // The timeline caches are rebuilt in a separate ioThread block from the stored
                // GlobalProgressModel JSON; with no stored JSON, global is null and nothing is
                // written.
                ioThread {
                    val years = ArrayList<Number>()
                    val months = HashMap<Int, List<Number>>()
                    val global = Gson().fromJson(
                            PreferenceManager.getDefaultSharedPreferences(context).getString(
                                "com.bibletag.util.GlobalProgressModel",
                                null
                            ), GlobalProgressModel::class.java
                        )

                    global?.joinAt?.let {
                        years.addAll(
                            DateUtils.printYearAfterAYear(
                                it, context
                            )
                        )
                        // For each year from joinAt onward, and each month DateUtils lists for it,
                        // that month's timeline rows are stored under ReadingTimeLine followed by
                        // the year and month digits.
                        for (y in years){
                            months[y.toInt()] = DateUtils.printMonthsInAYear(y.toInt(), it, context)
                            for (mm in months[y.toInt()]!!){
                                // substringBeforeLast drops the last '-' part, so a readAt of
                                // Y-M-D is compared as Y-M against text built from plain integers
                                // without zero padding; a readAt with no '-' is compared whole.
                                appDatabase.timelineDao().getData().filter { r -> r.readAt.substringBeforeLast("-", r.readAt).contentEquals("${y.toInt()}-${mm.toInt()}") }.apply {
                                    // A month with no rows leaves any older key for it in place.
                                    if (this.isNotEmpty()) {
                                        Gson().toJson(
                                            ReadingTimeLine(this),
                                            ReadingTimeLine::class.java
                                        )?.let { r ->
                                            PreferenceManager.getDefaultSharedPreferences(context).edit().also { ed ->
                                                ed.putString(
                                                    "com.bibletag.util.ReadingTimeLine" + y.toInt() + mm.toInt(),
                                                    r
                                                )
                                            }.apply()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // With no matched entries the stored queue is left as it was; otherwise it is
                // replaced, and unmatched entries drop out.
                if (renamedQueue.isNotEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(context).run {
                        Gson().toJson(
                            renamedQueue,
                            object : TypeToken<Queue<String?>?>() {}.type
                        ).run {
                            edit().putString(
                                "com.bibletag.util.Queue", this
                            ).apply()
                        }
                    }
                }
                Timber.tag("ChangeLanguage").i("Finish 2")
            }
        }
    }
}

/**
 * Reads the image size first, then decodes at a power-of-two reduction that keeps both sides at
 * least the requested size.
 */
fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {

    // First decode with inJustDecodeBounds=true to check dimensions
    return BitmapFactory.Options().run {
        inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call allocates no bitmap and only fills outHeight and
        // outWidth.
        BitmapFactory.decodeResource(res, resId, this)

        // Calculate inSampleSize
        val (height: Int, width: Int) = outHeight to outWidth
        // Example: height 2000 and width 1000 with 500 by 250 requested gives halves 1000 and 500.
        // sampleSize goes 1, 2, 4 and stops because 1000/4 is below 500, so the decoded bitmap is
        // 500 by 250.
        var sampleSize = 1
        // An image no larger than the request keeps sampleSize 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2
            // Largest power of two that keeps both halves at or above the requested size
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2
            }
        }
        inSampleSize = sampleSize

        // Decode bitmap with inSampleSize set
        inJustDecodeBounds = false

        BitmapFactory.decodeResource(res, resId, this)
    }
}

/**
 * Encodes the UTF-8 bytes. URL_SAFE alone still pads with '=' and wraps lines, since NO_PADDING
 * and NO_WRAP are not set. A RuntimeException yields null.
 */
fun String.getBase64(): String? {
    var base64: String? = null
    try{
        val data = this.toByteArray(charset("UTF-8"))
        base64 = Base64.encodeToString(data, Base64.URL_SAFE)
    }catch (e: RuntimeException){

    }
    return base64
}

@ColorInt
fun Context.getColorFromAttr(
    @AttrRes attrColor: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true) : Int{
    // resolveAttribute fills typedValue, following references when resolveRefs is true; data is
    // returned as the color int, so the attribute is expected to resolve to a color.
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

/**
 * Only "in" picks data-in.json; any other locale reads data-en.json. An IOException is printed and
 * gives null, which makes both callers skip their work.
 */
internal fun getJsonFromAssets(
    context: Context,
    locale: String
): String? {
    var data: String?
    try {
        val inputString = context.assets.open(
            if (locale == "in") "data-in.json" else "data-en.json"
        ).bufferedReader().use { it.readText() }
        data = inputString
    } catch (e: IOException) {
        e.printStackTrace()
        data = null
    }
    return data
}

internal fun Context.hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * On API 23 (M) and up, any active network with capabilities counts as connected, without checking
 * what it can reach; no active network gives null capabilities and false. Older versions use the
 * NetworkInfo check instead.
 */
fun isConnected(context: Context): Boolean {
    val connectivityManager = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) != null
    } else {
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
    }
}

/**
 * Empty strings are rejected before the platform EMAIL_ADDRESS pattern, which must match the whole
 * string.
 */
fun String.isValidEmail(): Boolean {
    return this.isNotEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

/**
 * Runs only when IsGuest is 0 or unset. PrepopulateUserDataTask then starts, and LanguageTask also
 * starts when isLanguageNotSaved is null or true.
 */
internal fun preferenceData(context: Context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "com.bibletag.util.IsGuest", 0) == 0) {
            run {
                PrepopulateUserDataTask().execute(context)
                if (ScriptureViewModel.isLanguageNotSaved?: true) LanguageTask().execute(context)
            }
        }
}

/**
 * Clears seven tables on ioThread; the preference caches written elsewhere are left as they are.
 */
internal fun removeAllDataFromDatabase(context: Context) {
    ioThread {
        val appDatabase = AppDatabase.getInstance(context)
        appDatabase.timelineDao().delete()
        appDatabase.scriptureDao().delete()
        appDatabase.clauseDao().delete()
        appDatabase.globalDataDao().delete()
        appDatabase.progressDao().deleteAll()
        appDatabase.verseDao().delete()
        appDatabase.reminderDao().delete()
    }
}

/**
 * Looks up books in the AllScriptureModel cache; with no cache, scriptures is null and the result
 * is null. Each ';' part is parsed on its own and unparseable parts are dropped, so "Alpha 3;Nope
 * 1" with only Alpha known sends one entry. Null comes back only when no part parses; otherwise
 * the model carries the original text s.
 */
fun saveString(
    s: String,
    view: View,
    context : Context
): SendProgressModel?{
    val scripturesSend = ArrayList<SendProgressModel.Scriptures>()
    val type: Type = object : TypeToken<List<Scripture?>?>() {}.type
    val scr: List<Scripture>? = Gson().fromJson(
        PreferenceManager.getDefaultSharedPreferences(context).getString("com.bibletag.util.AllScriptureModel", null),
        type)
    val scriptures = scr?.toMutableList()

    if (scriptures != null) {
        if (s.contains(";")){
            val str = s.split(";")
            for (part in str){
                splitPerOneS(part, scriptures)?.apply {
                    scripturesSend.add(this)
                }
            }
        }else {
            splitPerOneS(s, scriptures)?.apply {
                scripturesSend.add(this)
            }
        }
    }
    return if (scripturesSend.isNotEmpty()) SendProgressModel(scripturesSend, s) else null
}

/**
 * The book is everything before the last space, so "1 Book 3:16" gives book "1 Book". Forms:
 * "Book" (no clauses), "Book 3", "Book 3-5" (chapters 3, 4 and 5), "Book 3:16", "Book 3:16-18" and
 * "Book 3:1,5" (verses 1 and 5).
 * An unknown book or a malformed reference yields null.
 */
fun splitPerOneS(
    entry: String,
    scriptures: MutableList<Scripture>
): SendProgressModel.Scriptures? {
    // substringBeforeLast falls back to entry when there is no space. An entry whose only space
    // comes first, like " 3", keeps the whole entry as the name through ifEmpty.
    val bookName =
        entry.substringBeforeLast(" ", entry).ifEmpty { entry } //book chapter : verse/s
    var clauses = ArrayList<SendProgressModel.Scriptures.Clauses>()
    var bookId: Int? = null
    //proses id jadi int
    scriptures.forEach { sc ->
        if (bookName.equals(sc.scripture, true) || bookName.equals(sc.abbreviation, true)
        ) {
            bookId = sc.id
            return@forEach
        }
    }

    // With no space the entry is a bare book name.
    if (!entry.contains(" ")) {
        if (bookId == null) return null else {
            clauses = ArrayList()
            return SendProgressModel.Scriptures(bookId!!, clauses)
        }
    }

    val chapter = entry.substringAfterLast(" ")
    var errorInput = false

    if (chapter.contains(":")) {

        val baris = chapter.substringBefore(":")
        val verses = chapter.substringAfter(":")

        //book and chapter in one line
        if (TextUtils.isDigitsOnly(baris) && !verses.contains(",")) {
            if (baris.isNotEmpty()){
                val versesContinue = splitVerses(verses)
                verses.apply {
                    if (versesContinue != null) {
                        try {
                            val value = baris.toInt()

                            clauses.add(
                                SendProgressModel.Scriptures.Clauses(
                                    value,
                                    versesContinue
                                )
                            )
                        } catch (nfe: NumberFormatException) {
                            errorInput = true
                        }

                    } else errorInput = true
                }
            }
        } else {
            // With commas, each piece becomes its own clause of the same chapter: "Book 3:1,5-6"
            // gives (3, [1]) and (3, [5, 6]). A non-number chapter here lets toInt throw and marks
            // the entry as malformed.
            if (verses.contains(",")) {
                //book and chapter in separate lines
                val verse = verses.split(",")
                for (v in verse) {
                    val versesContinue = splitVerses(v)
                    if (versesContinue != null) {
                        try {
                            val value = baris.toInt()

                            clauses.add(
                                SendProgressModel.Scriptures.Clauses(
                                    value,
                                    versesContinue
                                )
                            )
                        } catch (nfe: NumberFormatException) {
                            errorInput = true
                        }
                    }else{
                        errorInput = true
                    }
                }
            } else errorInput = true
        }
    } else if (chapter.contains("-")) {
        //book and chapter in series line
        val number1 = chapter.substringBefore("-")
        val number2 = chapter.substringAfter("-")

        // Both ends must be digits. "3-5" adds chapters 3, 4 and 5 with empty verse lists, while a
        // reversed range such as "5-3" adds none and still returns the book. Numbers beyond Int
        // range make toInt throw and count as malformed.
        if (TextUtils.isDigitsOnly(number1) && TextUtils.isDigitsOnly(number2)) {
            try {
                val value = number1.toInt()
                val value2 = number2.toInt()
                for (i in value..value2)
                    clauses.add(
                        SendProgressModel.Scriptures.Clauses(
                            i,
                            ArrayList()
                        )
                    )
            } catch (nfe: NumberFormatException) {
                errorInput = true
            }

        } else errorInput = true
    } else {
        //book contains chapter only
        if (TextUtils.isDigitsOnly(chapter)) {
            // An empty chapter, as in an entry ending with a space, adds no clause and is not an
            // error.
            if (chapter.isNotEmpty())
            {
                try {
                    val value = chapter.toInt()
                    clauses.add(
                        SendProgressModel.Scriptures.Clauses(
                            value,
                            ArrayList()
                        )
                    )
                } catch (nfe: NumberFormatException) {
                    errorInput = true
                }
            }
        } else {
            errorInput = true
        }
    }

    return if (bookId != null && !errorInput) {
        SendProgressModel.Scriptures(bookId!!, clauses)
    } else null
}

/**
 * Turns "16" into [16] and "16-18" into [16, 17, 18]. Anything with non-digits, such as "a",
 * "16-x" or "1-2-3", gives null. An empty side, as in "", "-5" or "16-", gives an empty list, and
 * so does a reversed range like "18-16".
 */
fun splitVerses(
    verses: String
): List<Int>? {
    var errorInput = false
    val versesContinue = ArrayList<Int>()
    if (!verses.contains("-")) {
        if (TextUtils.isDigitsOnly(verses)) {
            if (verses.isNotEmpty())
                try {
                    versesContinue.add(Integer.valueOf(verses))
                } catch (nfe: NumberFormatException) {
                    errorInput = true
                }

        } else errorInput = true
    } else {
        val verse1 = verses.substringBefore("-")

        if (TextUtils.isDigitsOnly(verse1)) {
            if (verse1.isNotEmpty()){
                try {
                    val v1 = verse1.toInt()
                    val verse2 = verses.substringAfter("-")
                    if (TextUtils.isDigitsOnly(verse2)) {
                        if (verse2.isNotEmpty())
                        {
                            try {
                                val v2 = Integer.valueOf(verse2)
                                for (i in v1..v2) versesContinue.add(i)
                            } catch (nfe: NumberFormatException) {
                                errorInput = true
                            }
                        }
                    } else errorInput = true
                } catch (nfe: NumberFormatException) {
                    errorInput = true
                }
            }
        } else errorInput = true
    }

    return if (errorInput) {
        null
    } else
    versesContinue
}

fun showToast(message: String, context: Context, length: Int = Toast.LENGTH_SHORT){
    Toast.makeText(context, message, length).show()
}

/**
 * Rounds away from zero to `scale` places. Example: 2.341 at scale 2 gives 2.35. A result ending
 * in 0 loses its trailing zeros, so 2.30 becomes 2.3 and 2.340 becomes 2.34. NaN and infinities
 * make BigDecimal throw and fall back to a two-place String.format.
 */
fun Double.toDecimal(scale: Int): Double {
    try {
        Timber.tag("HUFt").i("ok")
        // The double's shortest decimal text is used, so 0.1 is rounded as 0.1 rather than as its
        // longer binary value.
        val decimal =  BigDecimal(this.toString()).setScale(scale, RoundingMode.UP).toString()
        return if (decimal.last() == '0') BigDecimal(decimal).stripTrailingZeros().toDouble() else decimal.toDouble()
    }catch (e: NumberFormatException){
        return String.format("%.2f", this).toDouble()
    }catch (e: Exception) {
        return String.format("%.2f", this).toDouble()
    }
}

/**
 * Holds the running ResetTask, so the view model can wait for it to finish.
 */
object Util {
    var reset: AsyncTask<*, *, *>? = null
}

/**
 * Fills the database from the bundled book list on the IO thread.
 */
fun prepopulateDatabase(context: Context) = ioThread(PrepopulateDatabaseAction(context))

/**
 * Shortcut for a short toast of this string.
 */
fun String.showToast(context: Context) = showToast(this, context)
