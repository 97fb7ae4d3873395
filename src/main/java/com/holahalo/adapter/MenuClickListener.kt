package com.holahalo.adapter

/**
 * Wraps a lambda so the drawer menu can pass the chosen year and 1-based month out.
 */
class MenuClickListener(val clickListener: (year: Int, month: Int) -> Unit)
