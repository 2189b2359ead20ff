/*
 * Runs a brand-then-model step: picking a brand disables and clears the model field, shows a
 * progress bar and asks NewCarFormRepository for the model step, using the step's object
 * identifier, step name and chosen brand id. The returned FormStep replaces formStep, the form is
 * rebuilt into sectionLayout and the model field is enabled again. getField maps the brand_id and
 * model_id form fields onto the two custom views. The views are found in onViewCreated, and the
 * brand listener is only attached in onActivityCreated, so it never sees uninitialised views.
 */
package com.syvafen.android.presentation.newcarform

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.repository.NewCarFormRepository
import com.syvafen.android.helper.StateHelper
import com.syvafen.android.presentation.common.fields.SelectFieldView
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber

open class ModelNewCarFormFragment : ViewFormStepFragment() {

    private lateinit var carBrandView: SelectFieldView
    private lateinit var carModelView: SelectFieldView

    /**
     * Listener kept in a field so it can be detached and reattached around form rebuilds.
     */
    private val onItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            Timber.d("carBrand onItemClick")
            carBrandView.onItemSelected()
            carModelView.isEnabled = false
            carModelView.spinnerView.text = null
            setProgressBarVisibility(View.VISIBLE)
            formStep?.objectIdentifier?.let { carId ->
                formStep?.stepName?.let { stepName ->
                    val brandId = carBrandView.getResponse() ?: run {
                        setProgressBarVisibility(View.INVISIBLE)
                        return
                    }
                    // A successful load goes to onItemSelectedResponse; a failure goes to onError,
                    // which also hides the progress bar.
                    execute(
                        { NewCarFormRepository(requireContext()).getCarModel(carId, stepName, brandId) },
                        ::onItemSelectedResponse,
                        ::onError
                    )
                }
            }
        }
    }

    override fun onError(throwable: Throwable) {
        super.onError(throwable)

        setProgressBarVisibility(View.INVISIBLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        carBrandView = view.findViewById(R.id.new_car_form_brand)
        carModelView = view.findViewById(R.id.new_car_form_model)

        StateHelper(requireContext()).isOwner = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        carBrandView.spinnerView.onItemClickListener = onItemClickListener

        // Until a brand is chosen, the model field stays disabled; it is only enabled once a model
        // step has loaded.
        if (carBrandView.getResponse() == null) {
            carModelView.isEnabled = false
            carModelView.spinnerView.setListSelection(0)
        }
    }

    override fun getLayout() = R.layout.fragment_new_car_form_model

    override fun getField(field: Field): Any? = when (field.name) {
        "brand_id" -> carBrandView
        "model_id" -> carModelView
        else -> null
    }

    override fun isCustomFormLayout() = true

    internal fun onItemSelectedResponse(step: FormStep) {
        carModelView.isEnabled = true
        setProgressBarVisibility(View.INVISIBLE)
        formStep = step
        // The brand listener is detached before buildForm and reattached after it, so no brand
        // click is handled while the form is being rebuilt.
        carBrandView.spinnerView.onItemClickListener = null
        formStep?.form?.let {
            formFieldController.buildForm(
                sectionLayout,
                it,
                requireContext(),
                this,
                isCustomFormLayout()
            )
        }
        carBrandView.spinnerView.onItemClickListener = onItemClickListener
    }
}
