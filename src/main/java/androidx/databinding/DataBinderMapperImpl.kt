/*
 * Routes DataBindingUtil's binding requests to the app's binding classes. Each request carries a
 * layout id, which [binders] turns into a call to that class's bind on the given root view. Tag
 * lookups and variable names resolve to nothing.
 */
package androidx.databinding

import android.view.View
import com.quarinor.R
import com.quarinor.databinding.*

/**
 * The mapper that DataBindingUtil loads by this name. Without the Android Gradle plugin nothing
 * generates it, so it maps each layout of the app to its hand-written binding class.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    // Keyed by layout resource id. A layout that is not a key makes both getDataBinder overloads
    // return null rather than throw. Each value wraps an existing view without inflating, so that
    // view must already hold every id its binding looks up.
    private val binders: Map<Int, (View) -> ViewDataBinding> = mapOf(
        R.layout.activity_login to ActivityLoginBinding::bind,
        R.layout.activity_main to ActivityMainBinding::bind,
        R.layout.fragment_splash to FragmentSplashBinding::bind,
        R.layout.fragment_enter to FragmentEnterBinding::bind,
        R.layout.fragment_register to FragmentRegisterBinding::bind,
        R.layout.fragment_verification to FragmentVerificationBinding::bind,
        R.layout.fragment_forgot_password to FragmentForgotPasswordBinding::bind,
        R.layout.fragment_home to FragmentHomeBinding::bind,
        R.layout.fragment_add to FragmentAddBinding::bind,
        R.layout.fragment_percentage to FragmentPercentageBinding::bind,
        R.layout.fragment_scriptures to FragmentScripturesBinding::bind,
        R.layout.fragment_clauses to FragmentClausesBinding::bind,
        R.layout.fragment_verses to FragmentVersesBinding::bind,
        R.layout.fragment_calendar to FragmentCalendarBinding::bind,
        R.layout.vertical_progress_bar_item to VerticalProgressBarItemBinding::bind,
        R.layout.vertical_progress_bar_item_gray to VerticalProgressBarItemGrayBinding::bind,
        R.layout.verses_item_layout to VersesItemLayoutBinding::bind,
        R.layout.dates_item_layout to DatesItemLayoutBinding::bind,
        R.layout.activity_account_setting to ActivityAccountSettingBinding::bind,
        R.layout.activity_color_theme to ActivityColorThemeBinding::bind,
        R.layout.activity_help_center to ActivityHelpCenterBinding::bind,
        R.layout.activity_language to ActivityLanguageBinding::bind,
        R.layout.fragment_settings to FragmentSettingsBinding::bind,
        R.layout.fragment_account_setting to FragmentAccountSettingBinding::bind,
        R.layout.fragment_edit_account to FragmentEditAccountBinding::bind,
        R.layout.fragment_change to FragmentChangeBinding::bind,
        R.layout.activity_reminder to ActivityReminderBinding::bind,
        R.layout.reminder_dialog_layout to ReminderDialogLayoutBinding::bind,
        R.layout.reminder_item to ReminderItemBinding::bind
    )

    // The binding component is ignored. For example, R.layout.fragment_home with its inflated root
    // yields a FragmentHomeBinding around that root.
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int) =
        binders[layoutId]?.invoke(view)

    // Only the first root view is bound and the rest are ignored. views[0] is read only when the
    // layout is mapped, so an empty array throws only for a mapped layout.
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int) =
        binders[layoutId]?.invoke(views[0])

    // Returns 0 for every tag, so no layout is ever found from a view's tag.
    override fun getLayoutId(tag: String?) = 0

    // No variable ids exist, so none has a name.
    override fun convertBrIdToString(localId: Int): String? = null
}
