/*
 * Subclassing TypeToken holds on to Model<Verse> past generic erasure, so Gson can read it.
 */
package com.quarinor.viewmodel

import com.quarinor.model.response.success.Model
import com.quarinor.model.response.success.Verse
import com.google.gson.reflect.TypeToken

class ClausesVerseTypeToken : TypeToken<Model<Verse>>()
