/*
 * Builds the navigation action from the account settings screen to the edit screen, packing a
 * field number, a title text and an optional value into a Bundle under the keys "Field", "Text"
 * and "Value" that ChangeFragmentArgs.fromBundle reads back.
 */
package com.quarinor.ui.fragment.account

import android.os.Bundle
import androidx.navigation.NavDirections
import com.quarinor.R

class AccountSettingFragmentDirections private constructor() {
  data class ActionAccountSettingFragmentToEditAccountFragment(
    val Field: Int,
    val Text: String?,
    val Value: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_accountSettingFragment_to_editAccountFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("Field", this.Field)
      result.putString("Text", this.Text)
      result.putString("Value", this.Value)
      return result
    }
  }

  companion object {
    /**
     * Value defaults to null when omitted, and a null Value is still written into the Bundle.
     */
    fun actionAccountSettingFragmentToEditAccountFragment(
      Field: Int,
      Text: String?,
      Value: String? = null
    ):
        NavDirections = ActionAccountSettingFragmentToEditAccountFragment(Field, Text, Value)
  }
}
