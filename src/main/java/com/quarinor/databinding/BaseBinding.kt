/*
 * Adapts ViewDataBinding to bindings that only find views. The constructor tags the root,
 * subclasses look views up with find, and the binding-related overrides do nothing. The companion
 * inflates a layout for the subclasses' inflate factories.
 */
package com.quarinor.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Base of the hand-written binding classes: there is no Android Gradle plugin to generate them,
 * so each binding only finds the views of its layout that the code touches. The layouts bind no
 * variables.
 */
abstract class BaseBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    /**
     * Runs before any subclass field initializer, so the root is tagged before the subclass starts
     * its lookups.
     */
    init {
        setRootTag(root)
    }

    /**
     * Searches the root and its descendants. A missing id throws NullPointerException instead of
     * returning null.
     */
    protected fun <T : View> find(id: Int): T = root.findViewById<T>(id)!!

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false

    companion object {
        /** Inflates [layout]; the binding's root is the layout's own root, also when attached. */
        @JvmStatic
        protected fun inflate(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View {
            // Here the parent only supplies layout params. attachToParent true with a null parent
            // throws.
            val view = inflater.inflate(layout, parent, false)
            if (attachToParent) parent!!.addView(view)
            return view
        }
    }
}
