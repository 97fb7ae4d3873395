/*
 * Gson type token for reading a nullable string list from JSON.
 */
package com.quarinor.ui.fragment

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String?>>()
