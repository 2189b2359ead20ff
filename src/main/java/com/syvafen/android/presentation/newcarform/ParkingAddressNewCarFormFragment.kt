/*
 * Runs a form step where the user picks a parking address, shows it on a map and returns its
 * coordinates, country and city as form values. Tapping the search bar or address view opens the
 * address picker, which returns an autocomplete result. Its id is used to fetch place details,
 * which set the map marker and address view and then trigger a second fetch for the city's
 * details. The three fields fill in that order: resultLocation, then placeDetails, then
 * cityDetails. Only resultLocation is saved across recreation; the other two are fetched again
 * from it.
 */
package com.syvafen.android.presentation.newcarform

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.AutoCompleteResult
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.newcarform.ParkingAddressSettings
import com.syvafen.android.data.model.search.PlaceDetails
import com.syvafen.android.data.repository.PlacesRepository
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.syvafen.android.presentation.newcarform.end.NewCarFormEndActivity
import com.syvafen.android.presentation.order.AddressPickerActivity
import com.syvafen.android.presentation.search.view.SearchBarView
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.MapItem.Marker
import com.raltatia.cobalt.domain.MapActions
import com.raltatia.cobalt.presentation.view.AddressView
import com.raltatia.cobalt.presentation.view.MapView
import com.raltatia.timber.Timber
import retrofit2.Response
import java.util.Locale

class ParkingAddressNewCarFormFragment : ViewFormStepFragment(), SearchBarView.SearchListener, MapActions {

  companion object {
    /**
     * Bundle key under which resultLocation is saved and restored.
     */
    private const val RESULT_LOCATION = "ParkingAddressNewCarFormFragment.RESULT_LOCATION"
  }

  private lateinit var addressView: AddressView
  private lateinit var searchBarView: SearchBarView
  private lateinit var cardViewMapMarker: CardView
  private lateinit var mapView: MapView

  /**
   * Declared as a field initializer so the launcher is registered while the fragment is created,
   * before it is started, as the Activity Result API requires.
   */
  private val addressActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onActivityResultAddress(it) }

  /**
   * Only this field goes into the saved state; placeDetails and cityDetails stay null until their
   * fetches succeed.
   */
  private var resultLocation: AutoCompleteResult? = null
  private var placeDetails: PlaceDetails? = null
  private var cityDetails: PlaceDetails? = null

  /**
   * Throws if formStep is null or its settings are not ParkingAddressSettings.
   */
  private val stepSettings: ParkingAddressSettings
    get() = formStep!!.settings as ParkingAddressSettings

  private val stepSettingsRegistrationCountry: String
    get() = stepSettings.registrationCountry

  private val usOwner: Boolean
    get() = stepSettings.usOwner

  private val placesRepository = PlacesRepository()

  // region Fragment
  override fun getLayout(): Int {
    return R.layout.fragment_new_car_form_address
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    addressView = view.findViewById(R.id.address_item_view)
    searchBarView = view.findViewById(R.id.search_bar)
    cardViewMapMarker = view.findViewById(R.id.car_view_map_marker)
    mapView = view.findViewById(R.id.map_view)
    // Lets the map view follow the view lifecycle, not the fragment's, since the fragment instance
    // is retained.
    viewLifecycleOwner.lifecycle.addObserver(mapView)
    mapView.setMapActions(this)
    searchBarView.setSearchListener(this)
    if (savedInstanceState != null) {
      // On API 33 and later the typed getParcelable is tried first, and any throwable falls back
      // to the deprecated untyped call with a safe cast.
      val result: AutoCompleteResult? = try {
        if (Build.VERSION.SDK_INT >= 33) {
          savedInstanceState.getParcelable(RESULT_LOCATION, AutoCompleteResult::class.java)
        } else {
          @Suppress("DEPRECATION")
          savedInstanceState.getParcelable<Parcelable>(RESULT_LOCATION) as? AutoCompleteResult
        }
      } catch (e: Throwable) {
        Timber.e(e, "Error while trying to use new getParcelable method")
        @Suppress("DEPRECATION")
        savedInstanceState.getParcelable<Parcelable>(RESULT_LOCATION) as? AutoCompleteResult
      }
      if (result != null) {
        resultLocation = result
        cardViewMapMarker.visibility = View.VISIBLE
        onAddressChanged()
      }
    }
    // Also covers a retained instance whose field still holds a result when no bundle was passed.
    if (resultLocation != null) {
      cardViewMapMarker.visibility = View.VISIBLE
      onAddressChanged()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps the fields across configuration changes, so the chosen address survives without a
    // bundle.
    retainInstance = true
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putParcelable(RESULT_LOCATION, resultLocation)
  }

  override fun isCustomFormLayout(): Boolean {
    return true
  }

  /**
   * display_address is always present, possibly null; the place keys appear only after the details
   * fetch succeeds, and the city keys only after the city fetch.
   */
  override val formValues: Map<String, Any?> get() {
    val values = mutableMapOf<String, Any?>()
    values["display_address"] = getDisplayAddress()
    placeDetails?.let {
      values["longitude"] = it.longitude
      values["latitude"] = it.latitude
      values["country"] = it.country
      values["display_city"] = it.locality
      values["address"] = it.formattedAddress
      values["display_postal_code"] = it.postalCode
      // Locale.US.country is "US", so subdivision is sent only for places whose country code
      // equals "US".
      if (it.country == Locale.US.country) {
        values["subdivision"] = it.subdivision
      }
    }

    cityDetails?.let {
      values["city_latitude"] = it.latitude
      values["city_longitude"] = it.longitude
    }
    return values
  }

  override fun onSuccess(response: Response<FormStep>) {
    onLoadStop()
    // A 204 response for a US owner skips the next step and opens the end screen with PENDING
    // status; any other response uses the base handling.
    if (response.code() == 204 && usOwner) {
      // The end screen needs the object identifier, so its absence throws instead of opening the
      // screen.
      val carId = formStep?.objectIdentifier ?: throw IllegalArgumentException("carId is null")
      startActivity(NewCarFormEndActivity.create(requireContext(), carId, NewCarFormEndActivity.Companion.NewCarFormStatus.PENDING))
      trackRedirectionToStatusScreen()
      requireActivity().finish()
    } else {
      super.onSuccess(response)
    }
  }

  override fun onDateClick() {}

  /**
   * The note item is shown only until an address has been resolved.
   */
  override fun bindNoteItem(componentItem: ComponentItem) {
    if (placeDetails == null) {
      super.bindNoteItem(componentItem)
    }
  }
  // endregion

  // region SearchBarView.SearchListener
  override fun onAddressClick() {
    // The picker receives the registration country from the step settings.
    addressActivityLauncher.launch(AddressPickerActivity.createIntent(requireContext(), true, stepSettingsRegistrationCountry))
  }
  // endregion

  // region MapActions
  override fun onNotUpToDateError(mapView: View?) {
  }

  override fun onRefreshClick() {
    onAddressChanged()
  }
  // endregion

  // region private
  private fun onActivityResultAddress(result: ActivityResult?) {
    // A cancelled or failed pick leaves the current address and details unchanged.
    if (result?.resultCode == Activity.RESULT_OK) {
      resultLocation = AddressPickerActivity.getResult(result.data)
      cardViewMapMarker.visibility = View.VISIBLE
      onAddressChanged()
    }
  }

  private fun onAddressChanged() {
    resultLocation?.let {
      fetchPlaceDetails(it.id)
    }
  }

  private fun fetchPlaceDetails(placeId: String) {
    // Loading stays on through both fetches and is cleared only after the city fetch or on either
    // error.
    setLoading(true)
    execute({
      // A null result is turned into an exception so it reaches the error callback rather than the
      // success path.
      placesRepository.details(placeId) ?: throw IllegalStateException("No place Detail found")
    }, {
      onSuccessFetchPlaceDetails(it)
    }, {
      onErrorFetchPlaceDetails(it)
    })
  }

  private fun onSuccessFetchPlaceDetails(placeDetails: PlaceDetails) {
    this.placeDetails = placeDetails
    bindPlaceDetail(placeDetails)
  }

  private fun onErrorFetchPlaceDetails(throwable: Throwable) {
    setLoading(false)
    mapView.onError(throwable)
  }

  private fun bindPlaceDetail(details: PlaceDetails) {
    // Latitude and longitude must be non-null here, or the marker cannot be built.
    val marker = Marker(Marker.Type.PIN, stepSettings.mapMarkersStyle, details.latitude!!.toFloat(), details.longitude!!.toFloat())
    mapView.setMarker(marker)
    searchBarView.visibility = View.GONE
    addressView.visibility = View.VISIBLE
    addressView.setDescription("${details.streetNumber}, ${details.route}")
    addressView.setText("${details.locality}, ${details.country}")
    // Tapping the resolved address opens the picker again so the user can change it.
    addressView.setOnClickListener { this.onAddressClick() }
    fetchCityDetails(details)
  }

  /**
   * Used to extract latitude,longitude of city where is located the place
   */
  private fun fetchCityDetails(details: PlaceDetails) {
    setLoading(true)
    execute({
      placesRepository.detailsCity(details)
    }, {
      onSuccessDetailsCity(it)
    }, {
      onErrorDetailsCity(it)
    })
  }

  private fun onSuccessDetailsCity(cityDetails: PlaceDetails?) {
    // A null result is accepted; formValues then leaves out the city coordinates.
    this.cityDetails = cityDetails
    setLoading(false)
  }

  private fun onErrorDetailsCity(throwable: Throwable) {
    setLoading(false)
    mapView.onError(throwable)
  }

  /**
   * With streetNumber "12" and route "Main St" this returns "12 Main St"; if either is null or
   * blank it returns the formatted address instead.
   */
  private fun getDisplayAddress(): String? {
    return placeDetails?.let {
      if (it.streetNumber.isNullOrBlank() || it.route.isNullOrBlank()) {
        it.formattedAddress
      } else {
        "${it.streetNumber} ${it.route}"
      }
    }
  }

  private fun trackRedirectionToStatusScreen() {
    formActivity?.let {
      // Assumes the host activity is a NewCarFormActivity; its analytics values are reused and
      // tagged with the origin.
      val analyticsValues = (it as NewCarFormActivity).getAnalyticValues()
      analyticsValues["origin"] = "new_car_form"
      AnalyticsUtils.sendViewWithValues("/car/new/status_screen", analyticsValues)
    }
  }
  // endregion
}
