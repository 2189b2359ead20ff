/*
 * Builds a form step whose fields, values, results and button state are handled by a
 * FormFieldController. onCreate registers this fragment as the controller's interface, binding
 * builds the form into the subclass's parent view, and activity and permission results are
 * forwarded. onDestroyView releases the controller before the view goes away.
 */
package com.syvafen.android.presentation.profileverification.steps

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.presentation.common.FormFieldController
import com.raltatia.timber.Timber

abstract class AbstractFormProfileVerificationFragment : AbstractProfileVerificationFragment(), FormFieldController.FormFieldInterface {
    private val formFieldController = FormFieldController()

    abstract fun getFormParentView(): ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formFieldController.formFieldInterface = this
    }

    override fun onDestroyView() {
        formFieldController.onDestroyView()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is not called, so results reach only the controller.
        formFieldController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The spread copies the vararg array into the Array<String> that the controller takes.
        formFieldController.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun bindProfileVerification(profileVerification: ProfileVerification, savedInstanceState: Bundle?) {
        Timber.i("bindProfileVerification $profileVerification")

        // With no form, nothing is built and the button state is left unchanged.
        profileVerification.form?.let {
            formFieldController.buildForm(getFormParentView(), it, requireContext(), this)
            invalidateActionButtonState()
        }
    }

    override fun onViewVisibilityChanged(view: View) {
        // Visibility changes are not handled here
    }

    override fun invalidateActionButtonState() {
        actionButton.isEnabled = isActionButtonEnabled()
    }

    override fun isActionButtonEnabled(): Boolean {
        return formFieldController.isActionButtonEnabled
    }

    /**
     * Returns null for every field.
     */
    override fun getField(field: Field): Any? = null

    fun getFormValues(): Map<String, Any?> {
        // The controller's values are cast without a check to a map of String keys.
        @Suppress("UNCHECKED_CAST")
        return formFieldController.formValues as Map<String, Any?>
    }
}
