/*
 * Builds the navigation action from clauses to verses. It packs the clause under the key "clause"
 * and the scripture name under "scripture_name". The private constructor leaves the companion
 * factory as the only way in. getArguments tries Parcelable first, then Serializable, and throws
 * if Clause is neither.
 */
package com.quarinor.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.quarinor.R
import com.quarinor.model.response.success.Clause
import java.io.Serializable

class ClausesFragmentDirections private constructor() {
  data class ActionClausesFragmentToVersesFragment(
    val clause: Clause,
    val scriptureName: String
  ) : NavDirections {
    /**
     * The destination comes from the navigation graph's action id, not from this class.
     */
    override fun getActionId(): Int = R.id.action_clausesFragment_to_versesFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type implementing both is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Clause::class.java)) {
          result.putParcelable("clause", this.clause as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Clause::class.java)) {
          result.putSerializable("clause", this.clause as Serializable)
        } else {
          throw UnsupportedOperationException(Clause::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("scripture_name", this.scriptureName)
        return result
      }
  }

  companion object {
    /**
     * Returns the NavDirections interface type, so callers pass it straight to
     * NavController.navigate.
     */
    fun actionClausesFragmentToVersesFragment(clause: Clause, scriptureName: String): NavDirections
        = ActionClausesFragmentToVersesFragment(clause, scriptureName)
  }
}
