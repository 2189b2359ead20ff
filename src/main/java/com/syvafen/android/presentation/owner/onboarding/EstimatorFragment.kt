/*
 * Runs the owner earnings estimator: the user picks a brand, model, mileage, year and city, and
 * the fragment asks EstimatorRepository for an estimate and shows it. onCreate restores state from
 * the saved bundle or the arguments. onViewCreated then rebinds that state, goes straight to
 * signup, or calls init, which loads the estimator parameters, fills the spinners and applies
 * default values. Choosing a brand loads its models, and changing any other input or the address
 * reruns computeEstimation. The results of these asynchronous calls are kept in fields that are
 * also written in onSaveInstanceState. The host must be OwnerLandingActivity, which calls
 * goNextStep and receives the Next button's enabled state and label.
 */
package com.syvafen.android.presentation.owner.onboarding

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.session.SignUpActivity
import com.syvafen.android.data.model.AutoCompleteResult
import com.syvafen.android.data.model.estimator.Brand
import com.syvafen.android.data.model.estimator.DefaultValues
import com.syvafen.android.data.model.estimator.EarningsEstimation
import com.syvafen.android.data.model.estimator.EarningsEstimationParams
import com.syvafen.android.data.model.estimator.EstimatorValues
import com.syvafen.android.data.model.estimator.Mileage
import com.syvafen.android.data.model.estimator.Model
import com.syvafen.android.data.model.estimator.Models
import com.syvafen.android.data.model.estimator.Year
import com.syvafen.android.data.model.search.PlaceDetails
import com.syvafen.android.data.repository.EstimatorRepository
import com.syvafen.android.data.repository.NewCarFormRepository
import com.syvafen.android.data.repository.PlacesRepository
import com.syvafen.android.domain.common.LocaleContextWrapper
import com.syvafen.android.domain.search.helper.LogHelper
import com.syvafen.android.exception.ServerException
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.presentation.newcarform.NewCarFormActivity
import com.syvafen.android.presentation.newcarform.NewCarFormBifurcationActivity
import com.syvafen.android.presentation.order.AddressPickerActivity
import com.syvafen.android.presentation.owner.onboarding.adapter.SpinnerArrayAdapter
import com.syvafen.android.presentation.owner.onboarding.view.EstimatorPriceView
import com.syvafen.android.presentation.owner.onboarding.view.EstimatorSpinner
import com.syvafen.android.presentation.search.view.SearchBarView
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.presentation.view.AddressView
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.raltatia.cobalt.presentation.view.NoteView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.router.Router
import com.raltatia.timber.Timber

import java.util.Locale

import rx.subscriptions.CompositeSubscription

class EstimatorFragment : BaseFragment(), SearchBarView.SearchListener {

    /**
     * Assigned in onCreate, before any view callback can use it.
     */
    private lateinit var estimatorRepository: EstimatorRepository
    /**
     * Brands, mileages, years and default values from the first estimation call. It stays null
     * until init succeeds, and several methods treat null as "not loaded yet".
     */
    private var earningsEstimationParams: EarningsEstimationParams? = null
    /**
     * The last successful estimate. It drives the price view, the branch taken in goNextStep and
     * the action read by startNewCarIntent.
     */
    private var earningsEstimation: EarningsEstimation? = null

    /** Where adding the estimated car leads (the owner onboarding's Add my car), once estimated. */
    val actionUrl: String?
        get() = earningsEstimation?.actionUrl
    /**
     * Models of the current brand. They are saved so a recreated fragment can refill the model
     * spinner without fetching them again.
     */
    private var models: Models? = null
    private var placesRepository: PlacesRepository = PlacesRepository()
    /**
     * Details of the chosen place. computeEstimation needs its locality and country before it
     * sends a request.
     */
    private var placeDetails: PlaceDetails? = null
    /**
     * The item returned by the address picker. Its id is used to fetch the place details, and its
     * name is shown in addressView.
     */
    private var resultLocation: AutoCompleteResult? = null
    /**
     * Set just before the picker launches and saved in the bundle. bindSavedInstance then skips
     * recomputing while a picker result is still pending.
     */
    private var addressPickerOpened = false
    /**
     * Values passed in by the caller. When present, startNewCarIntent uses them instead of reading
     * the form.
     */
    private var estimatorValues: EstimatorValues? = null

    /**
     * Values to conserve when a screen is rotated
     */
    private var currentValues: DefaultValues? = null

    /**
     * Set only by bindWithinUSA and cleared at the start of every computeEstimation. It makes Next
     * open the US website and changes the button label.
     */
    private var redirectToUsWebsite: Boolean = false

    private val titleView: TextView by bind(R.id.title)
    private val addressView: AddressView by bind(R.id.address_item_view)
    private val brandView: EstimatorSpinner by bind(R.id.estimator_brand)
    private val modelView: EstimatorSpinner by bind(R.id.estimator_model)
    private val yearView: EstimatorSpinner by bind(R.id.estimator_year)
    private val mileageView: EstimatorSpinner by bind(R.id.estimator_mileage)
    private val cityView: SearchBarView by bind(R.id.estimator_city)
    private val infoNoteView: NoteView by bind(R.id.estimator_info_note)
    private val estimationView: TextView by bind(R.id.estimator_amount)
    private val estimationPeriod: TextView by bind(R.id.estimator_period)
    private val estimatorPriceView: EstimatorPriceView by bind(R.id.estimator_price_view)
    private val errorView: ErrorView by bind(R.id.error_view)
    private val infoMessageView: TextView by bind(R.id.estimator_info_message)
    private val progressBar: ProgressBar by bind(android.R.id.progress)
    private val progressBarSmall: ProgressBar by bind(R.id.estimator_small_progress_bar)
    private val norwayBanner: View by bind(R.id.estimator_norway_banner)

    /**
     * The first bindModels call after creation only flips this to true and shows no note. Later
     * calls show the "no car model" note so the user picks a model for the new brand. This flag is
     * not saved, so a recreated fragment starts again from false.
     */
    private var brandInitialize: Boolean? = false

    /**
     * Cleared in onDestroyView.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Activity result launchers have to be registered before the fragment reaches the started
     * state, which is why both are created as field initializers.
     */
    private val cityActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onActivityResultCity(it)
    }

    private val signupActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onActivityResultSignup(it)
    }

    /**
     * The same keys are read in onCreate from either the arguments or the saved bundle, so a
     * caller can pre-fill the fragment by using these names.
     */
    private val earningsEstimationParamsKey = "EstimatorFragment.EARNINGS_ESTIMATION_PARAMS"
    private val earningsEstimationKey = "EstimatorFragment.EARNINGS_ESTIMATION"
    private val estimatorValuesKey = "EstimatorFragment.ESTIMATOR_VALUE"
    private val currentInputValuesKey = "EstimatorFragment.CURRENT_INPUT_VALUES"
    private val placeDetailsKey = "EstimatorFragment.PLACE_DETAILS"
    private val resultLocationKey = "EstimatorFragment.RESULT_LOCATION"
    private val addressPickerOpenedKey = "EstimatorFragment.ADDRESS_PICKER_OPENED"
    private val modelsKey = "EstimatorFragment.MODELS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the saved bundle replaces the arguments completely. On first creation the
        // caller's arguments supply the values.
        val args = savedInstanceState ?: arguments
        estimatorRepository = EstimatorRepository(requireContext())

        estimatorValues = if (args != null) {
            try {
                // API 33 and later use the typed getParcelable. Older versions use the deprecated
                // untyped call with a safe cast, so a value of another type becomes null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(estimatorValuesKey, EstimatorValues::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    (args.getParcelable<Parcelable>(estimatorValuesKey) as? EstimatorValues)
                }
            } catch (e: Throwable) {
                // If the typed call throws, the error is logged and the deprecated call is used
                // instead.
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                (args.getParcelable<Parcelable>(estimatorValuesKey) as? EstimatorValues)
            }
        } else {
            null
        }

        // The form selection kept across recreation. bindEarningsEstimationParams prefers it over
        // the server defaults.
        currentValues = if (args != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(currentInputValuesKey, DefaultValues::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<Parcelable>(currentInputValuesKey) as? DefaultValues
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                (args.getParcelable<Parcelable>(currentInputValuesKey) as? DefaultValues)
            }
        } else {
            null
        }

        // When this is restored, bindSavedInstance rebinds the form without calling the server
        // again.
        earningsEstimationParams = if (args != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(earningsEstimationParamsKey, EarningsEstimationParams::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<Parcelable>(earningsEstimationParamsKey) as? EarningsEstimationParams
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>(earningsEstimationParamsKey) as? EarningsEstimationParams
            }
        } else {
            null
        }

        // The earlier estimate. It is needed both to redraw the price and by startNewCarIntent
        // after a direct signup.
        earningsEstimation = if (args != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(earningsEstimationKey, EarningsEstimation::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<Parcelable>(earningsEstimationKey) as? EarningsEstimation
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>(earningsEstimationKey) as? EarningsEstimation
            }
        } else {
            null
        }

        placeDetails = if (args != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(placeDetailsKey, PlaceDetails::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<Parcelable>(placeDetailsKey) as? PlaceDetails
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                (args.getParcelable<Parcelable>(placeDetailsKey) as? PlaceDetails)
            }
        } else {
            null
        }

        // A missing key reads as false.
        addressPickerOpened = args?.getBoolean(addressPickerOpenedKey) ?: false
        // The saved model list, used by bindSavedInstance to refill the model spinner.
        models = if (args != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(modelsKey, Models::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getParcelable<Parcelable>(modelsKey) as? Models
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                (args.getParcelable<Parcelable>(modelsKey) as? Models)
            }
        } else {
            null
        }

        // The picked address, so bindAddressView can show it again after recreation.
        resultLocation = if (args != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(resultLocationKey, AutoCompleteResult::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    (args.getParcelable<Parcelable>(resultLocationKey) as? AutoCompleteResult)
                }
            } catch (e: Throwable) {
                Timber.e(e, "Error while trying to use new getParcelable method")
                @Suppress("DEPRECATION")
                (args.getParcelable<Parcelable>(resultLocationKey) as? AutoCompleteResult)
            }
        } else {
            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_estimator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cityView.setSearchListener(this)

        // A non-null bundle means the fragment was recreated, so the form is rebuilt from the
        // restored fields instead of being reloaded.
        if (savedInstanceState != null) {
            bindSavedInstance()
        } else {
            // When the caller asks for signup, the form is not loaded at all. On a successful
            // signup, startNewCarIntent runs on whatever earningsEstimation came in the arguments.
            if (arguments?.getBoolean(EXTRA_REQUEST_SIGNUP) == true) {
                requestSignup()
            } else {
                init()
            }
        }

        estimatorPriceView.setOnClickListener {
            AnalyticsUtils.sendView("/owner_landing/price_details/clicked")

            // Nothing is shown when the estimate carries no alert.
            earningsEstimation?.alert?.let { alert ->
                AlertDialogBuilder.getAlertDialog(alert, requireContext()).show()
            }
        }

        bindNorwayBanner()

        // Only the country codes are compared, so any language with the US country gets the US
        // title.
        if (Locale.getDefault().country == Locale.US.country) {
            titleView.text = getString(R.string.onboarding_owner_us_page_3_title)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.sendView("/owner_landing/price_estimator")
    }

    override fun onDestroyView() {
        // Clears pending subscriptions before the views they update are released.
        subscriptions.clear()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(earningsEstimationParamsKey, earningsEstimationParams)
        outState.putParcelable(earningsEstimationKey, earningsEstimation)
        outState.putParcelable(modelsKey, models)
        // Only the values passed in the arguments are kept. The form's current selection is read
        // again when Next is pressed.
        outState.putParcelable(estimatorValuesKey, estimatorValues)
        // Reads the current spinner selections. It gives null until the parameters have loaded,
        // and then no form state is saved.
        outState.putParcelable(currentInputValuesKey, getCurrentValues())
        outState.putParcelable(placeDetailsKey, placeDetails)
        outState.putParcelable(resultLocationKey, resultLocation)
        outState.putBoolean(addressPickerOpenedKey, addressPickerOpened)
    }

    /**
     * Called by the host's Next button. The order of checks decides the outcome: a "within_usa"
     * redirect wins over a forced webview, which wins over the new-car flow. For example, with
     * redirectToUsWebsite false and forceWebview false, a logged-out user is sent to signup, and
     * the new-car flow starts only after a successful result.
     */
    fun goNextStep() {
        AnalyticsUtils.sendView("/owner_landing/cta/clicked")
        AnalyticsUtils.sendView("/car/new/attempt")
        if (redirectToUsWebsite) {
            openUsWebsite()
        } else if (earningsEstimation?.forceWebview == true) {
            openWebview()
        } else {
            if (SessionManager.getInstance().isLoggedIn) {
                startNewCarIntent()
            } else {
                requestSignup()
            }
        }
    }

    private fun startNewCarIntent() {
        // The server decides the flow. "wizard" opens the car form in the NON_ELIGIBLE flow and
        // "bifurcation" opens the bifurcation screen. Both finish the host so Back does not return
        // here, and any other value, null included, throws.
        when (earningsEstimation?.action) {
            "wizard" -> {
                startActivity(
                    NewCarFormActivity.create(
                        context = requireContext(),
                        creationFlow = NewCarFormRepository.CreationFlow.NON_ELIGIBLE,
                        estimatorValues = estimatorValues ?: getEstimatorValues()
                    )
                )
                requireActivity().finish()
            }

            "bifurcation" -> {
                startActivity(
                    NewCarFormBifurcationActivity.create(
                        context = requireContext(),
                        estimatorValues = estimatorValues ?: getEstimatorValues(),
                        bifurcation = earningsEstimation?.infoBifurcation
                    )
                )
                requireActivity().finish()
            }

            else -> throw IllegalArgumentException("Unknown estimator action")
        }
    }

    /**
     * Builds the values from the live form. It relies on the same inputs computeEstimation checks,
     * and a null locality throws here.
     */
    private fun getEstimatorValues(): EstimatorValues {
        val model = modelView.getSelectedItem() as Model
        val brand = brandView.getSelectedItem() as Brand
        val city = placeDetails?.locality!!
        val mileage = mileageView.getSelectedItem() as Mileage
        val year = yearView.getSelectedItem() as Year

        return EstimatorValues(
            carModelId = model.id,
            carBrandId = brand.id,
            subdivision = if (placeDetails?.country == Locale.US.country) {
                placeDetails?.subdivision
            } else {
                null
            },
                city = city,
            cityCountry = placeDetails?.country,
            mileage = mileage.key,
            latitude = placeDetails?.latitude?.toFloat(),
            longitude = placeDetails?.longitude?.toFloat(),
            releaseYear = year.year
        )
    }

    /**
     * Snapshot of the spinner selections for recreation. The model is cast as nullable because the
     * model spinner can be empty while models load.
     */
    private fun getCurrentValues(): DefaultValues? {
        return if (earningsEstimationParams != null) {
            DefaultValues(
                brand = brandView.getSelectedItem() as Brand,
                model = modelView.getSelectedItem() as Model?,
                mileage = mileageView.getSelectedItem() as Mileage,
                year = yearView.getSelectedItem() as Year
            )
        } else {
            null
        }
    }

    /**
     * Hides the form and the search bar behind the full progress bar, then loads the estimator
     * parameters. A failure shows the full error view, whose retry calls init again. The last
     * block hides the progress bar.
     */
    private fun init() {
        progressBar.visibility = View.VISIBLE
        estimatorPriceView.visibility = View.INVISIBLE
        errorView.visibility = View.GONE
        cityView.visibility = View.GONE
        setFormVisibility(View.GONE)

        execute(this, {
            estimatorRepository.getEarningsEstimation()
        }, { estimationParams ->
            earningsEstimationParams = estimationParams
            bindEarningsEstimationParams(estimationParams)
        }, { th ->
            setError(th) {
                init()
            }
        }, {
            progressBar.visibility = View.GONE
        })
    }

    /**
     * Values kept across recreation take precedence over the server defaults.
     */
    private fun bindEarningsEstimationParams(earningsEstimationParams: EarningsEstimationParams) {
        setFormVisibility(View.VISIBLE)
        cityView.visibility = View.VISIBLE

        initSpinner(earningsEstimationParams)
        setEstimatorValues(currentValues ?: earningsEstimationParams.defaultValues)
    }

    /**
     * A brand choice reloads the models. Every other spinner, and a model choice, reruns the
     * estimate. The model spinner gets no items here, only its listener.
     */
    private fun initSpinner(estimatorParams: EarningsEstimationParams) {
        val modelListener = AdapterView.OnItemClickListener { _, _, _, _ -> loadModels() }
        val selectedListener = AdapterView.OnItemClickListener { _, _, _, _ -> computeEstimation() }

        setSpinner(brandView, estimatorParams.brands, modelListener)
        setSpinner(modelView, null, selectedListener)
        setSpinner(mileageView, estimatorParams.mileage, selectedListener)
        setSpinner(yearView, estimatorParams.years, selectedListener)
    }

    /**
     * With null objects the adapter and enabled state are left unchanged. With a null listener the
     * existing listener stays.
     */
    private fun setSpinner(view: EstimatorSpinner, objects: List<*>?, listener: AdapterView.OnItemClickListener?, pos: Int = 0) {
        objects?.let { items ->
            view.setAdapter(SpinnerArrayAdapter(requireContext(), R.layout.list_item_brand, items.toMutableList()))
            view.setSelection(pos)
            view.isEnabled = true
        }

        listener?.let { l ->
            view.setOnItemClickListener(l)
        }
    }

    /**
     * The model is not set here. bindModels selects it once the chosen brand's models arrive.
     */
    private fun setEstimatorValues(defaultValues: DefaultValues) {
        brandView.setSelection(findBrandIndex(defaultValues.brand.id))
        mileageView.setSelection(findMileageIndex(defaultValues.mileage.key))
        yearView.setSelection(findYearIndex(defaultValues.year.year))
    }

    /**
     * Linear search for the position of the brand with this id. It returns 0 when the parameters
     * are not loaded and -1 when the id is absent. For example, brand ids [4, 7, 9] with brandId 7
     * give 1, and with brandId 5 give -1.
     */
    private fun findBrandIndex(brandId: Int): Int {
        val brands = earningsEstimationParams?.brands ?: return 0
        var i = 0
        brands.forEach { brand ->
            if (brand.id == brandId) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Same search over mileage keys, with the same 0 and -1 results.
     */
    private fun findMileageIndex(key: Int): Int {
        val mileages = earningsEstimationParams?.mileage ?: return 0
        var i = 0
        mileages.forEach { mileage ->
            if (mileage.key == key) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * A null modelId never matches, so it yields -1 once models are loaded, and 0 while they are
     * null.
     */
    private fun findModelIndex(modelId: Int?): Int {
        val modelList = models?.models ?: return 0
        var i = 0
        modelList.forEach { model ->
            if (modelId != null && model.id == modelId) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Years are compared as strings, so the values must match exactly.
     */
    private fun findYearIndex(yearValue: String?): Int {
        val years = earningsEstimationParams?.years ?: return 0
        var i = 0
        years.forEach { year ->
            if (year.year == yearValue) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Empties the model spinner and shows its loading state, then fetches the models of the
     * selected brand. A brand selection must exist, because the id is read with !!.
     */
    private fun loadModels() {
        Timber.d("loadModels ${brandView.getSelectedItem() as Brand?}")

        clearModelsSpinner()
        modelView.setLoading(true)
        errorView.visibility = View.GONE
        infoNoteView.visibility = View.INVISIBLE

        val manufacturer = brandView.getSelectedItem() as Brand?

        execute(this@EstimatorFragment, {
            estimatorRepository.getModels(manufacturer!!.id)
        }, { models ->
            this.models = models
            bindModels(models)
        }, { th ->
            setError(throwable = th, hideForm = false) {
                // The retry also refetches the place details, which reruns the estimate if an
                // address is already chosen.
                loadModels()
                onAddressChanged()
            }
        }, { modelView.setLoading(false) })
    }

    /**
     * Order of preference: the model kept across recreation, then the server's default model, else
     * position 0. For example, a kept model id 12 found at position 3 gives 3.
     */
    private fun getDefaultModelIndex(): Int {
        return if (currentValues != null) {
            findModelIndex(currentValues?.model?.id)
        } else if (earningsEstimationParams != null) {
            findModelIndex(earningsEstimationParams?.defaultValues?.model?.id)
        } else {
            0
        }
    }

    private fun bindModels(models: Models) {
        errorView.visibility = View.GONE

        val index = getDefaultModelIndex()
        // Passing a null listener keeps the model listener set in initSpinner.
        setSpinner(modelView, models.models, null, index)

        if (brandInitialize == false) {
            brandInitialize = true
        } else {
            displayFormNotComplete(modelView.id)
        }
    }

    private fun clearModelsSpinner() {
        // An empty adapter keeps the previous brand's models from being picked while the new ones
        // load.
        modelView.setAdapter(SpinnerArrayAdapter(requireContext(), R.layout.list_item_brand, listOf<Any>()))
    }

    /**
     * Checks each input in turn and stops at the first missing one, showing a matching note and
     * disabling Next. A model with id 0 counts as not chosen. After that it shows progress, clears
     * old messages and requests the estimate.
     */
    private fun computeEstimation() {
        val model = modelView.getSelectedItem() as Model?
        if (model == null) {
            displayFormNotComplete(modelView.id)
            return
        } else if (model.id == 0) {
            displayFormNotComplete(modelView.id)
            return
        }

        // A missing brand, mileage or year shows the generic note.
        val brand = brandView.getSelectedItem() as Brand? ?: run {
            displayFormNotComplete()
            return
        }
        // Both the locality and the country are required, and a missing one points the user to the
        // city field.
        val city = placeDetails?.locality ?: run {
            displayFormNotComplete(cityView.id)
            return
        }
        val country = placeDetails?.country ?: run {
            displayFormNotComplete(cityView.id)
            return
        }
        val mileage = mileageView.getSelectedItem() as Mileage? ?: run {
            displayFormNotComplete()
            return
        }
        val year = yearView.getSelectedItem() as Year? ?: run {
            displayFormNotComplete()
            return
        }

        val subdivision = if (placeDetails?.country == Locale.US.country) {
            placeDetails?.subdivision
        } else {
            null
        }

        Timber.d("computeEstimation model:${modelView.getSelectedItem()}\tbrand:${brandView.getSelectedItem()}\tcity:${city}\t${mileageView.getSelectedItem()}\tyear:${yearView.getSelectedItem()}")

        // The small progress bar is used when a price is already showing, so the previous price
        // stays visible until the new one arrives.
        if (estimatorPriceView.visibility == View.VISIBLE) {
            progressBarSmall.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.VISIBLE
        }
        errorView.visibility = View.GONE
        infoNoteView.visibility = View.GONE
        infoMessageView.visibility = View.GONE
        // Cleared before each request so an earlier "within_usa" result does not carry over;
        // setError sets it again only if the new request gives that code.
        redirectToUsWebsite = false

        execute(this@EstimatorFragment, {
            estimatorRepository.getEarningsEstimation(
                modelId = model.id,
                brandId = brand.id,
                subdivision = subdivision,
                location = city,
                country = country,
                latitude = placeDetails!!.latitude,
                longitude = placeDetails!!.longitude,
                odometer = mileage.key,
                year = year.year
            )
        }, { estimation ->
            earningsEstimation = estimation
            // Stores the estimate first, then updates the price, the info message and the Next
            // label.
            bindEarningsEstimation(estimation)
            bindNextButton()
        }, { th ->
            setError(th, hideForm = false) {
                computeEstimation()
            }
        }, {
            progressBar.visibility = View.GONE
            progressBarSmall.visibility = View.GONE
        })

    }

    private fun bindEarningsEstimation(estimation: EarningsEstimation) {
        // Without display earnings the price block is hidden, but the info message is still shown
        // and Next is still enabled.
        estimation.displayEstimatedEarnings?.let {
            estimationView.text = it
            estimationPeriod.text = estimation.displayPeriod
            estimatorPriceView.visibility = View.VISIBLE
        } ?: run {
            estimatorPriceView.visibility = View.INVISIBLE
        }

        infoMessageView.text = estimation.infoMessage
        errorView.visibility = View.GONE
        infoNoteView.visibility = View.GONE
        infoMessageView.visibility = View.VISIBLE
        setFormVisibility(View.VISIBLE)
        enableNextButton(true)
    }

    private fun displayFormNotComplete(integer: Int? = null) {
        estimatorPriceView.visibility = View.INVISIBLE

        // Messages are chosen in order. A missing model with no place yet shows the city note,
        // because the city has to come first. A missing model with a place shows the model note,
        // and a missing city shows the city note. Anything else gets the generic note. For
        // example, a chosen model with no city arrives with cityView.id and gives the city note.
        val resId = when {
            integer != null && integer == modelView.id && placeDetails == null -> {
                R.string.onboarding_owner_page_3_no_city_note
            }
            integer != null && integer == modelView.id -> {
                R.string.onboarding_owner_page_3_no_car_model_note
            }
            integer != null && integer == cityView.id -> {
                R.string.onboarding_owner_page_3_no_city_note
            }
            else -> {
                R.string.estimator_info
            }
        }
        val message = requireContext().getString(resId)
        bindInfoNote(message)
        enableNextButton(false)
    }

    private fun bindInfoNote(message: String) {
        infoNoteView.visibility = View.VISIBLE
        infoNoteView.setText(message)
    }

    /**
     * With hideForm true, used for init failures, the spinners are hidden. With false, the form
     * stays and the error view's drawable is removed. Next is disabled first, and only a
     * "within_usa" error turns it back on.
     */
    private fun setError(throwable: Throwable, hideForm: Boolean = true, listener: View.OnClickListener) {
        errorView.bindError(throwable, listener)
        if (!hideForm) {
            errorView.setDrawable(0)
            setFormVisibility(View.VISIBLE)
        } else {
            setFormVisibility(View.GONE)
        }
        enableNextButton(false)
        when (throwable) {
            is ServerException -> {
                // Known server codes show their message in the note instead of the error view, and
                // other server codes show the error view without its action.
                when (throwable.code) {
                    "within_usa" -> {
                        bindWithinUSA(throwable)
                    }
                    "country_not_supported" -> {
                        bindInfoNoteError(throwable)
                    }
                    "car_out_of_max_mileage" -> {
                        bindInfoNoteError(throwable)
                    }
                    else -> bindError(true)
                }
            }
            else -> bindError()
        }
        // Refreshes the label in case bindWithinUSA just switched to the US redirect. The old
        // price and info message are then hidden.
        bindNextButton()
        infoMessageView.visibility = View.GONE
        estimatorPriceView.visibility = View.INVISIBLE
        progressBar.visibility = View.GONE
    }

    private fun bindError(hideAction: Boolean = false) {
        if (hideAction) {
            errorView.hideAction()
        }
        errorView.visibility = View.VISIBLE
        infoNoteView.visibility = View.GONE
    }

    private fun bindWithinUSA(throwable: ServerException) {
        // Next stays usable here, but goNextStep will send the user to the US website instead of
        // the car form.
        redirectToUsWebsite = true
        enableNextButton(true)
        bindInfoNoteError(throwable)
    }

    private fun bindInfoNoteError(throwable: ServerException) {
        // The exception's own message is preferred, and the shared error message is used only when
        // it is null.
        bindInfoNote(throwable.localizedMessage ?: ErrorMessageUtils.getErrorMessage(context, throwable))
    }

    private fun bindNextButton() {
        // The label follows redirectToUsWebsite, so it must be refreshed after every change to
        // that flag.
        setNextButtonText(
            requireContext().getString(
                if (redirectToUsWebsite) {
                    R.string.onboarding_owner_page_3_button_getaround_us
                } else {
                    R.string.onboarding_owner_page_3_button
                }
            )
        )
    }

    /**
     * The search bar's date action has no use on this screen.
     */
    override fun onDateClick() {
        // NA
    }

    override fun onAddressClick() {
        // Set before launching so that a recreation while the picker is open does not recompute
        // with stale input.
        addressPickerOpened = true
        cityActivityLauncher.launch(AddressPickerActivity.createIntent(requireContext(), true, null, true))
    }

    private fun setFormVisibility(visibility: Int) {
        modelView.visibility = visibility
        brandView.visibility = visibility
        mileageView.visibility = visibility
        yearView.visibility = visibility
    }

    private fun openWebview() {
        // Opens the action URL if there is one. The host is finished in either case.
        earningsEstimation?.actionUrl?.let { actionUrl ->
            Router.open(context = requireContext(), url = actionUrl)
        }
        requireActivity().finish()
    }

    /**
     * Opens the US site for sharing a car and closes the host.
     */
    private fun openUsWebsite() {
        Router.open(
            context = requireContext(),
            url = URLUtils.getGetaroundUsUrl(requireContext(), R.string.path_us_share_a_car)
        )
        requireActivity().finish()
    }

    /**
     * Without saved parameters the screen starts over with init. Otherwise it rebinds the form,
     * the models and the estimate in that order. It recomputes only when no picker result is
     * pending, and otherwise leaves that work to the picker's result callback.
     */
    private fun bindSavedInstance() {
        if (earningsEstimationParams != null) {
            bindEarningsEstimationParams(earningsEstimationParams!!)
        } else {
            init()
            return
        }

        if (models != null) {
            bindModels(models!!)
        }

        if (earningsEstimation != null) {
            bindEarningsEstimation(earningsEstimation!!)
        }

        if (!addressPickerOpened) {
            bindAddressView()

            computeEstimation()
        } else {
            addressPickerOpened = false
        }
        bindNextButton()
    }

    private fun requestSignup() {
        // The result is handled in onActivityResultSignup.
        signupActivityLauncher.launch(SignUpActivity.create(requireContext(), "new_car_form"))
    }

    private fun bindNorwayBanner() {
        // The banner depends only on whether the context's locale is Norway.
        norwayBanner.visibility = if (LocaleContextWrapper(requireContext()).isNorwayLocale()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Both helpers cast the host, so any host other than OwnerLandingActivity throws
     * ClassCastException.
     */
    private fun enableNextButton(enabled: Boolean) {
        (activity as OwnerLandingActivity).enableNextButton(enabled)
    }

    private fun setNextButtonText(text: String) {
        (activity as OwnerLandingActivity).setNextButtonText(text)
    }

    private fun onAddressChanged() {
        // Does nothing until an address has been picked.
        resultLocation?.let { fetchPlaceDetails(it.id) }
    }

    private fun fetchPlaceDetails(placeId: String) {
        execute(
            this@EstimatorFragment,
            {
                // error() throws, so a missing result becomes a failure instead of a success with
                // no data.
                placesRepository.details(placeId) ?: error("No place Detail found")
            },
            this::onSuccessFetchPlaceDetails,
            this::onErrorFetchPlaceDetails
        )
    }

    /**
     * Stores the details, shows the address and reruns the estimate with the new city.
     */
    internal fun onSuccessFetchPlaceDetails(details: PlaceDetails) {
        placeDetails = details
        bindAddressView()
        computeEstimation()
    }

    internal fun onErrorFetchPlaceDetails(throwable: Throwable) {
        LogHelper.logGeocodeError(throwable)
        // Keeps the form visible, and the retry fetches the same place again.
        setError(throwable, hideForm = false) {
            onAddressChanged()
        }
    }

    private fun bindAddressView() {
        // Swaps the search bar for the chosen address. Tapping the address reopens the picker, and
        // nothing happens until an address exists.
        resultLocation?.let { item ->
            cityView.visibility = View.GONE
            addressView.visibility = View.VISIBLE
            addressView.setText(item.name)
            addressView.setOnClickListener {
                onAddressClick()
            }
        }
    }

    private fun onActivityResultCity(result: ActivityResult?) {
        when (result?.resultCode) {
            // A picked address is shown right away. Its details are then fetched, and the estimate
            // is recomputed once they arrive.
            Activity.RESULT_OK -> {
                addressPickerOpened = false
                resultLocation = AddressPickerActivity.getResult(result.data)
                bindAddressView()
                onAddressChanged()
            }
            // On cancel, the old address is shown again only if details exist. The estimate is
            // then rerun, which shows the city note when no city was ever chosen. Other result
            // codes are ignored.
            Activity.RESULT_CANCELED -> {
                addressPickerOpened = false
                if (placeDetails != null) {
                    bindAddressView()
                }
                computeEstimation()
            }
        }
    }

    private fun onActivityResultSignup(result: ActivityResult?) {
        // Only a successful signup continues to the car flow. Any other result, including a null
        // one, closes the host.
        when (result?.resultCode) {
            Activity.RESULT_OK -> {
                startNewCarIntent()
            }
            else -> {
                requireActivity().finish()
            }
        }
    }

    companion object {
        /**
         * Read only on first creation, because a saved bundle takes the other path in
         * onViewCreated.
         */
        const val EXTRA_REQUEST_SIGNUP = "EstimatorFragment.REQUEST_SIGNUP"
    }
}
