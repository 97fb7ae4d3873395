package com.quarinor.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.quarinor.R
import com.quarinor.model.response.success.Scripture
import java.io.Serializable

class PercentageFragmentDirections private constructor() {
  /**
   * Navigation action from the percentage screen to the clauses screen, carrying a nullable
   * scripture and a testament id.
   */
  data class ActionPercentageFragmentToClausesFragment(
    val scripture: Scripture?,
    val testamentId: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_percentageFragment_to_clausesFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // Stores the scripture as Parcelable if its class implements it, else as Serializable; a
        // class implementing neither makes getArguments throw, so navigation fails when the bundle
        // is built.
        if (Parcelable::class.java.isAssignableFrom(Scripture::class.java)) {
          result.putParcelable("scripture", this.scripture as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Scripture::class.java)) {
          result.putSerializable("scripture", this.scripture as Serializable?)
        } else {
          throw UnsupportedOperationException(Scripture::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putInt("testamentId", this.testamentId)
        return result
      }
  }

  companion object {
    /**
     * Returns the action typed as NavDirections, ready to pass to a navigation controller.
     */
    fun actionPercentageFragmentToClausesFragment(scripture: Scripture?, testamentId: Int): NavDirections =
        ActionPercentageFragmentToClausesFragment(scripture, testamentId)
  }
}
