/*
 * Implements an Android screen for editing the signed-in user's profile: personal details, primary
 * and optional secondary phone, postal address, preferred language, driving licence and a
 * free-text bio. Two User objects are kept: user holds the state as loaded or passed in, and
 * editableUser collects edits. Text fields write into editableUser through a TextWatcher and
 * buildUser, dropdowns through item-click listeners, and dates through date-picker results. Saving
 * or leaving compares the two objects and may first show a confirmation dialog, whose answer
 * returns through onActivityResult. Required-field errors are recomputed after each change, and
 * both users survive configuration changes through the saved-instance Bundle.
 */
package com.syvafen.android.presentation.profile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.User
import com.syvafen.android.data.model.profileverification.ProfileVerificationType
import com.syvafen.android.domain.common.LanguageUtils
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.domain.profile.CountryManager
import com.syvafen.android.domain.profile.PreferredLanguageManager
import com.syvafen.android.domain.profile.USSubdivisionsManager
import com.syvafen.android.fragment.dialog.DatePickerDialogFragment
import com.syvafen.android.fragment.dialog.MaterialDialogFragment
import com.syvafen.android.fragment.dialog.ProgressDialogFragment
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.car.view.AbstractPhotoUploaderView
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.util.ObjectUtils
import com.syvafen.android.util.ScrollUtils
import com.syvafen.android.view.ProfileAvatarView
import com.raltatia.cobalt.presentation.view.ActionView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import retrofit2.Response
import rx.SingleSubscriber
import rx.subscriptions.CompositeSubscription
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Also acts as the photo uploader's callback, so the avatar view can start its picker activity and
 * check camera permission through this fragment.
 */
class ProfileEditFragment :
  BaseFragment(),
  AbstractPhotoUploaderView.Callback {
  /**
   * Holds the fetch and update subscriptions so onDestroy can cancel both; the subscribers check
   * isUnsubscribed before touching the UI.
   */
  private val subscriptions = CompositeSubscription()
  private val scrollView: ScrollView by bind(R.id.scroll_view)
  private val progress: View by bind(android.R.id.progress)
  private val avatarView: ProfileAvatarView by bind(R.id.profile_avatar)
  private val firstNameView: TextInputEditText by bind(R.id.profile_firstName)
  private val lastNameView: TextInputEditText by bind(R.id.profile_lastName)
  private val birthDateView: TextView by bind(R.id.profile_birthDate)
  private val birthPlaceView: TextInputEditText by bind(R.id.profile_birthPlace)
  private val phoneCountryView: AutoCompleteTextView by bind(R.id.profile_phoneCountry)
  private val phoneNumberView: TextInputEditText by bind(R.id.profile_phoneNumber)
  private val layoutSecondaryPhoneNumber: LinearLayout by bind(R.id.profile_secondary_phone_number_layout)
  private val secondaryPhoneCountryView: AutoCompleteTextView by bind(R.id.profile_secondary_phoneCountry)
  private val secondaryPhoneNumberView: TextInputEditText by bind(R.id.profile_secondary_phoneNumber)
  private val addSecondaryPhoneNumberButton: ActionView by bind(R.id.profile_add_secondary_phone_number_button)
  private val addSecondaryPhoneNumberButtonFooter: TextView by bind(R.id.profile_add_secondary_phone_number_button_footer)
  private val phoneNumberFooter: TextView by bind(R.id.profile_phone_number_footer)
  private val secondaryPhoneNumberFooter: TextView by bind(R.id.profile_secondary_phone_number_footer)
  private val deleteSecondaryPhoneNumberButton: ActionView by bind(R.id.profile_delete_secondary_phone_number_button)
  private val addressLine1View: TextInputEditText by bind(R.id.profile_address)
  private val addressLine2View: TextInputEditText by bind(R.id.profile_address_complement)
  private val postalCodeView: TextInputEditText by bind(R.id.profile_address_zipCode)
  private val cityView: TextInputEditText by bind(R.id.profile_address_city)
  private val countryView: AutoCompleteTextView by bind(R.id.profile_address_country)
  private val subdivisionView: AutoCompleteTextView by bind(R.id.profile_address_subdivision)
  private val layoutSubdivisionView: TextInputLayout by bind(R.id.profile_address_subdivision_layout)
  private val localeView: AutoCompleteTextView by bind(R.id.profile_locale)
  private val licenseNumberView: TextInputEditText by bind(R.id.profile_licenseNumber)
  private val layoutLicenseNumberView: TextInputLayout by bind(R.id.layout_profile_licenseNumber)
  private val licenseReleaseDateView: TextView by bind(R.id.profile_licenseDate)
  private val layoutLicenseReleaseDateView: TextInputLayout by bind(R.id.layout_profile_licenseDate)
  private val licenseCountryView: AutoCompleteTextView by bind(R.id.profile_licenseCountry)
  private val licenseSubdivisionView: AutoCompleteTextView by bind(R.id.profile_license_subdivision)
  private val layoutLicenseSubdivisionView: TextInputLayout by bind(R.id.profile_license_subdivision_layout)
  private val aboutMeView: EditText by bind(R.id.profile_aboutMe)
  private val errorView: ErrorView by bind(R.id.error_view)

  /**
   * Process-wide session singleton used both to fetch the current user and to send the profile
   * update.
   */
  private val sessionManager: SessionManager = SessionManager.getInstance()

  /**
   * The baseline user, as received in arguments, restored from state or fetched; save and finish
   * compare editableUser against it, and its flags decide the secondary-phone and licence
   * sections.
   */
  @Nullable
  private var user: User? = null

  /**
   * The copy that edits are written into; when it is null every listener and setErrors return
   * early, and the form cannot be saved.
   */
  @Nullable
  private var editableUser: User? = null
  private lateinit var preferredLanguageManager: PreferredLanguageManager
  private lateinit var countryManager: CountryManager
  private lateinit var usSubdivisionsManager: USSubdivisionsManager
  /**
   * True when the screen was opened to complete a profile; then errors are shown right after
   * binding with focus, and updateUser refuses to send while any required field is empty.
   */
  private var isForIncompleteProfile = false
  /**
   * Listens on the local broadcast bus for upload-failure broadcasts, registered in onAttach and
   * unregistered in onDestroy, and turns them into a Snackbar through onUploadRequestChanged.
   */
  private val fileUploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val extras = intent.extras
      if (extras == null) {
        Timber.e("No extras found.")
        return
      }
      var uploadRequest: UploadRequest? = null
      // The request is only read when the key is present; otherwise uploadRequest stays null and
      // the broadcast is logged and dropped below.
      if (extras.containsKey("PictureUploadWorker.EXTRA_UPLOAD_FILE")) {
        uploadRequest = try {
          // From API 33 the typed getParcelableExtra is used; older releases use the deprecated
          // untyped call with a safe cast, so a value of another type yields null rather than
          // throwing.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(
              "PictureUploadWorker.EXTRA_UPLOAD_FILE",
              UploadRequest::class.java
            )
          } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("PictureUploadWorker.EXTRA_UPLOAD_FILE") as? UploadRequest
          }
        } catch (error: Throwable) {
          Timber.e(error, "Error while trying to use new getParcelable method")

          // If the typed call throws, the deprecated call is tried once more and kept only when it
          // really is an UploadRequest.
          @Suppress("DEPRECATION")
          val uploadRequestReloadable = intent.getParcelableExtra<Parcelable?>("PictureUploadWorker.EXTRA_UPLOAD_FILE")
          if (uploadRequestReloadable is UploadRequest) {
            uploadRequestReloadable
          } else {
            null
          }
        }
      }
      if (uploadRequest == null) {
        Timber.e("No UploadRequest found.")
        return
      }
      onUploadRequestChanged(uploadRequest)
    }
  }

  private val textWatcher: TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      onTextChangedWatcher()
    }

    override fun afterTextChanged(s: Editable) {}
  }
  /**
   * Writes the picked country into editableUser and shows the subdivision field only for the
   * United States; for example picking the entry whose code is "US" (Locale.US.country) makes
   * layoutSubdivisionView VISIBLE, any other code hides it.
   */
  private val countrySpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      val countryCode = countryManager.getCountryCode(position)
      editableUser.country = countryCode
      setErrors(isForIncompleteProfile)
      layoutSubdivisionView.visibility =
        if (Locale.US.country == countryCode) View.VISIBLE else View.GONE
    }
  /**
   * Subdivision codes come from the US list by position, the same order that bindSubdivision used
   * to set the selection.
   */
  private val subdivisionSpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      editableUser.subdivision = usSubdivisionsManager.getSubdivisionCode(position)
      setErrors(isForIncompleteProfile)
    }
  /**
   * Phone country uses the phone-country list, whose positions come from getPhoneCountryAdapter
   * and differ from the plain country list.
   */
  private val phoneCountrySpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      editableUser.phoneCountry = countryManager.getPhoneCountryCode(position)
      setErrors(isForIncompleteProfile)
    }
  private val secondaryCountrySpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      editableUser.secondaryPhoneCountry = countryManager.getPhoneCountryCode(position)
      setErrors(isForIncompleteProfile)
    }
  /**
   * The preferred locale is only written here and never by buildUser, so this listener is the only
   * place a changed language reaches editableUser.
   */
  private val localeSpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      editableUser.locale = preferredLanguageManager.getPreferredLanguageByIndex(position)
      setErrors(isForIncompleteProfile)
    }
  /**
   * Same pattern as the address country: the licence subdivision field appears only when the
   * licence country code equals Locale.US.country.
   */
  private val licenseCountrySpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      val licenseCountry = countryManager.getCountryCode(position)
      editableUser.licenseCountry = licenseCountry
      setErrors(isForIncompleteProfile)
      layoutLicenseSubdivisionView.visibility =
        if (Locale.US.country == licenseCountry) View.VISIBLE else View.GONE
    }
  /**
   * Like the locale, the licence subdivision is set only by this listener; buildUser does not read
   * licenseSubdivisionView.
   */
  private val licenseSubdivisionSpinnerItemSelectedListener: AdapterView.OnItemClickListener =
    AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val editableUser = editableUser ?: return@OnItemClickListener
      editableUser.licenseSubdivision = usSubdivisionsManager.getSubdivisionCode(position)
      setErrors(isForIncompleteProfile)
    }
  /**
   * Registered as a property initializer because activity-result launchers must be registered
   * before the fragment reaches CREATED; results go straight to the avatar view.
   */
  private val startForResultAvatar = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result ->
    avatarView.onActivityResult(result.resultCode, result.data)
  }

  /**
   * Requires onCreate to have built the three managers, since adapters and listeners below use
   * them.
   */
  override fun onViewCreated(view: View, @Nullable savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    birthDateView.setOnClickListener { v -> onDateClick(v as TextView) }
    addSecondaryPhoneNumberButton.setOnClickListener {
      setSecondaryPhoneNumberSectionVisibility(
        View.VISIBLE
      )
    }
    // Clears the secondary number before reading it, so getTextIfNotEmpty returns null and both
    // secondary fields in editableUser end up null before the section is hidden.
    deleteSecondaryPhoneNumberButton.setOnClickListener {
      secondaryPhoneCountryView.setListSelection(AdapterView.INVALID_POSITION)
      secondaryPhoneNumberView.setText(null)
      editableUser?.let { editableUser ->
        editableUser.secondaryPhoneCountry = null
        editableUser.secondaryPhoneNumberNational =
          getTextIfNotEmpty(secondaryPhoneNumberView)
      }
      setSecondaryPhoneNumberSectionVisibility(View.GONE)
    }
    licenseReleaseDateView.setOnClickListener { v -> onDateClick(v as TextView) }
    val args = arguments
    // A fresh start (no saved state, or saved state without the user key) reads the launch
    // arguments; otherwise the saved Bundle is used, which restores both user and editableUser
    // with any unsaved edits.
    if (savedInstanceState == null || !savedInstanceState.containsKey(ARGUMENT_USER)) {
      if (args != null) {
        isForIncompleteProfile = args.getBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, false)
        user = try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable(ARGUMENT_USER, User::class.java)
          } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>(ARGUMENT_USER) as? User
          }
        } catch (error: Throwable) {
          Timber.e(error, "Error while trying to use new getParcelable method")

          @Suppress("DEPRECATION")
          args.getParcelable<Parcelable>(ARGUMENT_USER) as? User
        }

        // Edits go to this second object while user keeps the starting values used by the later
        // comparisons.
        editableUser = user?.copy()
      } else {
        isForIncompleteProfile = false
        user = null
        editableUser = null
      }
    } else {
      // onSaveInstanceState writes ARGUMENT_USER even when user is null, so once state has been
      // saved this restore path is the one taken.
      isForIncompleteProfile = savedInstanceState.getBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, false)
      user = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          savedInstanceState.getParcelable(ARGUMENT_USER, User::class.java)
        } else {
          @Suppress("DEPRECATION")
          savedInstanceState.getParcelable<Parcelable>(ARGUMENT_USER) as? User
        }
      } catch (error: Throwable) {
        Timber.e(error, "Error while trying to use new getParcelable method")

        @Suppress("DEPRECATION")
        savedInstanceState.getParcelable<Parcelable>(ARGUMENT_USER) as? User
      }

      editableUser = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          savedInstanceState.getParcelable(ARGUMENT_EDITABLE_USER, User::class.java)
        } else {
          @Suppress("DEPRECATION")
          savedInstanceState.getParcelable<Parcelable>(ARGUMENT_EDITABLE_USER) as? User
        }
      } catch (error: Throwable) {
        Timber.e(error, "Error while trying to use new getParcelable method")

        @Suppress("DEPRECATION")
        savedInstanceState.getParcelable<Parcelable>(ARGUMENT_EDITABLE_USER) as? User
      }
    }
    // Must run after user and editableUser are set, because the visibility rule reads the
    // secondary-phone permission from user and the existing number from editableUser.
    setSecondaryPhoneNumberSectionVisibility(if (isSecondaryPhoneNumberVisible(savedInstanceState)) View.VISIBLE else View.GONE)
    // Only the licence number and release date layouts are hidden, and only when the user
    // explicitly has hideNullLicenseFields set to true.
    setLicenseVisibility(if (user != null && true == user?.hideNullLicenseFields) View.GONE else View.VISIBLE)
    countryView.setAdapter(countryManager.getCountryAdapter(requireContext()))
    subdivisionView.setAdapter(usSubdivisionsManager.getSubdivisionsAdapter(requireContext()))
    localeView.setAdapter(preferredLanguageManager.getPreferredLanguageAdapter(requireContext()))
    licenseCountryView.setAdapter(countryManager.getCountryAdapter(requireContext()))
    licenseSubdivisionView.setAdapter(usSubdivisionsManager.getSubdivisionsAdapter(requireContext()))
    phoneCountryView.setAdapter(countryManager.getPhoneCountryAdapter(requireContext()))
    secondaryPhoneCountryView.setAdapter(countryManager.getPhoneCountryAdapter(requireContext()))
    // Listeners are attached after the adapters so positions reported by clicks refer to the lists
    // just installed.
    countryView.onItemClickListener = countrySpinnerItemSelectedListener
    subdivisionView.onItemClickListener = subdivisionSpinnerItemSelectedListener
    localeView.onItemClickListener = localeSpinnerItemSelectedListener
    licenseCountryView.onItemClickListener = licenseCountrySpinnerItemSelectedListener
    licenseSubdivisionView.onItemClickListener = licenseSubdivisionSpinnerItemSelectedListener
    phoneCountryView.onItemClickListener = phoneCountrySpinnerItemSelectedListener
    secondaryPhoneCountryView.onItemClickListener = secondaryCountrySpinnerItemSelectedListener
    avatarView.setCallback(this)
    // A null editableUser means no user came from arguments or state, so it is fetched; otherwise
    // the form is filled immediately from the edited copy, keeping unsaved changes.
    if (editableUser == null) {
      loadUser()
    } else {
      bindUser(editableUser!!)
    }
    // The menu is tied to viewLifecycleOwner, so it is added per view and removed with it.
    setupMenu()
  }

  /**
   * The managers are created here rather than in onViewCreated so they exist before any view setup
   * uses them; CountryManager and USSubdivisionsManager need a Context.
   */
  override fun onCreate(@Nullable savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    preferredLanguageManager = PreferredLanguageManager()
    countryManager = CountryManager(requireContext())
    usSubdivisionsManager = USSubdivisionsManager(requireContext())
  }

  /**
   * Registers the upload-failure receiver; the matching unregister is in onDestroy, so the
   * receiver stays active across view recreation.
   */
  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    val filter = IntentFilter("PictureUploadWorker.ACTION_UPLOAD_FAILED")
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(fileUploadReceiver, filter)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    @Nullable container: ViewGroup?,
    @Nullable savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_profile_edit, container, false)
  }

  /**
   * Routes the avatar view's picker intent through the registered launcher so the result reaches
   * avatarView via startForResultAvatar.
   */
  override fun startActivityForResult(intent: Intent) {
    startForResultAvatar.launch(intent)
  }

  override fun checkCameraPermission(): Boolean = PermissionUtils.checkCameraPermission(requireContext())

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only the request code is forwarded; the avatar view decides what to do with it.
    avatarView.onRequestPermissionsResult(requestCode)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, @Nullable data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Date and dialog results are ignored until a user is loaded into editableUser.
    val editableUser = editableUser ?: return
    if (resultCode != Activity.RESULT_OK) {
      // Declining to save the changes leaves the screen without saving
      if (requestCode == REQUEST_CODE_ALERT_SAVE_CHANGED) {
        // Only the save-changes alert reacts to a non-OK result: declining closes the activity
        // without saving, while cancelled date pickers or verification alerts just return.
        val activity = activity as ProfileEditActivity?
        activity!!.forceFinish()
      }
      return
    }
    when (requestCode) {
      // REQUEST_CODE_ALERT_SAVE_CHANGED has the same value 4 as this constant, so an OK result
      // from the save-changes dialog also lands in this branch and sends the update.
      REQUEST_CODE_ALERT_PROFILE_VERIFICATION_REVOKED_VERSION_1 -> updateUser(editableUser)
      REQUEST_CODE_ALERT_PROFILE_VERIFICATION_REVOKED_VERSION_2 -> updateUser(editableUser)
      REQUEST_CODE_DATE_PICKER_BIRTH_DATE -> {
        // Dates are written only here, not by buildUser; rebinding shows the formatted date, and
        // setErrors(false) refreshes error marks without moving focus.
        editableUser.birthDate = DatePickerDialogFragment.getDate(data)
        bindUser(editableUser)
        setErrors(false)
      }
      REQUEST_CODE_DATE_PICKER_RELEASE_DATE -> {
        editableUser.licenseReleaseDate = DatePickerDialogFragment.getDate(data)
        bindUser(editableUser)
        setErrors(false)
      }
      else -> {}
    }
  }

  /**
   * Unsubscribing first means any later callbacks see isUnsubscribed and skip UI work on a
   * destroyed fragment.
   */
  override fun onDestroy() {
    subscriptions.unsubscribe()
    LocalBroadcastManager.getInstance(requireContext())
      .unregisterReceiver(fileUploadReceiver)
    super.onDestroy()
  }

  /**
   * Stores both users and whether the secondary-phone section was open; onViewCreated reads them
   * back under the same keys.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean(ARGUMENT_FOR_INCOMPLETE_PROFILE, isForIncompleteProfile)
    outState.putParcelable(ARGUMENT_USER, user)
    outState.putParcelable(ARGUMENT_EDITABLE_USER, editableUser)
    outState.putBoolean(
      ARGUMENT_SECONDARY_PHONE_NUMBER_SECTION_IS_DISPLAYED,
      layoutSecondaryPhoneNumber.visibility == View.VISIBLE
    )
    super.onSaveInstanceState(outState)
  }

  /**
   * Returns true when nothing changed so the caller may close straight away; otherwise shows a
   * confirmation dialog and returns false, leaving the decision to onActivityResult.
   */
  fun finish(): Boolean {
    buildUser()
    // buildUser runs first so text typed into unwatched fields is included in the comparison.
    if (ObjectUtils.equals(editableUser, user)) {
      return true
    }
    val editableUser = editableUser
    if (editableUser != null) {
      // Changes that require new vetting get the verification-revoked warning instead of the plain
      // save prompt.
      if (editableUser.hasUpdatedInfoThatRequiresNewVetting(user)) {
        displayAlertProfileVerificationRevoked(REQUEST_CODE_ALERT_PROFILE_VERIFICATION_REVOKED_VERSION_1)
      } else {
        displayAlertSaveChanges()
      }
    } else {
      displayAlertSaveChanges()
    }
    return false
  }

  private fun setupMenu() {
    val menuHost = requireActivity() as MenuHost
    menuHost.addMenuProvider(
      object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
          menuInflater.inflate(R.menu.fragment_profile_edit, menu)
        }

        override fun onPrepareMenu(menu: Menu) {
        }

        // Every menu item is reported as handled by returning true, but only item_save triggers
        // any work.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
          val menuItemId = menuItem.itemId
          if (menuItemId == R.id.item_save) {
            buildUser()
            val editableUser = editableUser
            if (editableUser != null) {
              // Save flow: warn when the changes need new vetting, otherwise send the update if
              // anything differs, or just close the activity when nothing changed.
              if (editableUser.hasUpdatedInfoThatRequiresNewVetting(user)) {
                displayAlertProfileVerificationRevoked(REQUEST_CODE_ALERT_PROFILE_VERIFICATION_REVOKED_VERSION_2)
              } else {
                if (editableUser != user) {
                  updateUser(editableUser)
                } else {
                  val activity = activity as ProfileEditActivity?
                  activity!!.forceFinish()
                }
              }
            }
          }
          return true
        }
      },
      viewLifecycleOwner,
      Lifecycle.State.RESUMED
    )
  }

  /**
   * True only when the loaded user exists and has secondaryPhoneNumberAllowed set to true; null or
   * false both count as not allowed.
   */
  private val isSecondaryPhoneNumberAllowed: Boolean
    get() = user != null && true == user?.secondaryPhoneNumberAllowed

  /**
   * Shows the section when it is allowed and either a secondary number is already stored or the
   * section was open before the state was saved.
   */
  private fun isSecondaryPhoneNumberVisible(@Nullable savedInstanceState: Bundle?): Boolean {
    val isSecondaryPhoneNumberSectionDisplayed =
      savedInstanceState?.getBoolean(ARGUMENT_SECONDARY_PHONE_NUMBER_SECTION_IS_DISPLAYED, false)
        ?: false
    return isSecondaryPhoneNumberAllowed && (isSecondaryPhoneNumberNotEmpty || isSecondaryPhoneNumberSectionDisplayed)
  }

  /**
   * Needs both a secondary phone country and a secondary national number; for example a country
   * with an empty number counts as empty.
   */
  private val isSecondaryPhoneNumberNotEmpty: Boolean
    get() {
      val editableUser = editableUser
      return editableUser != null && !TextUtils.isEmpty(editableUser.secondaryPhoneCountry) && !TextUtils.isEmpty(
        editableUser.secondaryPhoneNumberNational
      )
    }

  /**
   * The add button is the counterpart of the section: with the feature allowed, hiding the section
   * shows the add button and showing the section hides it; when not allowed the add button is
   * always hidden.
   */
  private fun setSecondaryPhoneNumberSectionVisibility(visibility: Int) {
    setAddSecondaryPhoneNumberVisibility(if (isSecondaryPhoneNumberAllowed && visibility == View.GONE) View.VISIBLE else View.GONE)
    setSecondaryPhoneNumberVisibility(visibility)
  }

  private fun setLicenseVisibility(visibility: Int) {
    layoutLicenseNumberView.visibility = visibility
    layoutLicenseReleaseDateView.visibility = visibility
  }

  private fun setAddSecondaryPhoneNumberVisibility(visibility: Int) {
    addSecondaryPhoneNumberButton.visibility = visibility
    addSecondaryPhoneNumberButtonFooter.visibility = visibility
  }

  private fun setSecondaryPhoneNumberVisibility(visibility: Int) {
    layoutSecondaryPhoneNumber.visibility = visibility
    phoneNumberFooter.visibility = visibility
    secondaryPhoneNumberFooter.visibility = visibility
    deleteSecondaryPhoneNumberButton.visibility = visibility
  }

  /**
   * doOnSubscribe shows the spinner and doAfterTerminate restores the form, so both success and
   * failure end the loading state; failure then replaces the form with the error view.
   */
  private fun loadUser() {
    subscriptions.add(
      sessionManager.fetchUser()
        .doOnSubscribe { onStartLoading() }
        .doAfterTerminate { onStopLoading() }
        .subscribe(object : SingleSubscriber<User>() {
          override fun onSuccess(value: User) {
            if (isUnsubscribed) {
              return
            }
            onRetrievedUser(value)
          }

          override fun onError(error: Throwable) {
            if (isUnsubscribed) {
              return
            }
            bindError(error)
          }
        })
    )
  }

  private fun onTextChangedWatcher() {
    buildUser()
    setErrors(false)
  }

  /**
   * Stores the fetched user as the baseline, derives editableUser from it, then fills the form.
   */
  private fun onRetrievedUser(user: User) {
    this.user = user
    editableUser = user.copy()
    bindUser(user)
  }

  /**
   * Removes the watcher first so the programmatic setText calls below do not run buildUser and
   * setErrors while fields are half filled, then adds it back at the end.
   */
  private fun bindUser(user: User) {
    unregisterTextWatcher()
    progress.visibility = View.GONE
    scrollView.visibility = View.VISIBLE
    val dateFormat = android.text.format.DateFormat.getDateFormat(activity)
    avatarView.setUser(user)
    bindText(firstNameView, user.firstName)
    bindText(lastNameView, user.lastName)
    bindDate(birthDateView, dateFormat, user.birthDate)
    bindText(birthPlaceView, user.birthPlace)
    bindPhoneCountry(phoneCountryView, user.phoneCountry)
    bindText(phoneNumberView, user.phoneNumberNational)
    bindPhoneCountry(secondaryPhoneCountryView, user.secondaryPhoneCountry)
    bindText(secondaryPhoneNumberView, user.secondaryPhoneNumberNational)
    bindText(addressLine1View, user.addressLine1)
    bindText(addressLine2View, user.addressLine2)
    bindText(postalCodeView, user.postalCode)
    bindText(cityView, user.city)
    bindCountry(countryView, user.country)
    bindSubdivision(subdivisionView, user.subdivision)
    bindPreferredLocale(localeView, user.locale)
    bindText(licenseNumberView, user.licenseNumber)
    bindDate(licenseReleaseDateView, dateFormat, user.licenseReleaseDate)
    bindCountry(licenseCountryView, user.licenseCountry)
    bindSubdivision(licenseSubdivisionView, user.licenseSubdivision)
    bindText(aboutMeView, user.aboutMe)
    // Error marking waits for the next layout pass so focusing and scrolling to the first error
    // work on measured views; the listener removes itself so it runs once per bind.
    scrollView.viewTreeObserver.addOnGlobalLayoutListener(
      object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
          setErrors(isForIncompleteProfile)
        }
      }
    )
    registerTextWatcher()
  }

  /**
   * Must mirror unregisterTextWatcher exactly, or a bind would add the same watcher twice to a
   * field.
   */
  private fun registerTextWatcher() {
    firstNameView.addTextChangedListener(textWatcher)
    lastNameView.addTextChangedListener(textWatcher)
    birthPlaceView.addTextChangedListener(textWatcher)
    phoneNumberView.addTextChangedListener(textWatcher)
    addressLine1View.addTextChangedListener(textWatcher)
    postalCodeView.addTextChangedListener(textWatcher)
    cityView.addTextChangedListener(textWatcher)
    licenseNumberView.addTextChangedListener(textWatcher)
  }

  private fun unregisterTextWatcher() {
    firstNameView.removeTextChangedListener(textWatcher)
    lastNameView.removeTextChangedListener(textWatcher)
    birthPlaceView.removeTextChangedListener(textWatcher)
    phoneNumberView.removeTextChangedListener(textWatcher)
    addressLine1View.removeTextChangedListener(textWatcher)
    postalCodeView.removeTextChangedListener(textWatcher)
    cityView.removeTextChangedListener(textWatcher)
    licenseNumberView.removeTextChangedListener(textWatcher)
  }

  private fun onUploadRequestChanged(uploadRequest: UploadRequest?) {
    // Shows the message only for a FAILED state and only while the fragment has a view to anchor
    // the Snackbar; other states are ignored.
    if (uploadRequest?.state == UploadRequest.State.FAILED && isAdded && view != null) {
      Snackbar.make(
        requireView(),
        R.string.dashboard_car_photos_upload_failed,
        Snackbar.LENGTH_LONG
      ).show()
    }
  }

  /**
   * Copies the form into editableUser; dropdown values are read back from each view's
   * listSelection and mapped through the managers, while dates, the locale and the licence
   * subdivision are left as their own handlers set them.
   */
  private fun buildUser() {
    if (editableUser == null) {
      return
    }
    val secondaryPhoneCountry =
      countryManager.getPhoneCountryCode(secondaryPhoneCountryView.listSelection)
    editableUser?.let { editableUser ->
      editableUser.firstName = getText(firstNameView)
      editableUser.lastName = getText(lastNameView)
      editableUser.birthPlace = getText(birthPlaceView)
      editableUser.phoneCountry = countryManager.getPhoneCountryCode(phoneCountryView.listSelection)
      editableUser.phoneNumberNational = getText(phoneNumberView)
      editableUser.secondaryPhoneCountry = secondaryPhoneCountry
      // An empty secondary number is stored as null rather than an empty string, unlike the other
      // text fields which use getText.
      editableUser.secondaryPhoneNumberNational = getTextIfNotEmpty(secondaryPhoneNumberView)
      editableUser.addressLine1 = getText(addressLine1View)
      editableUser.addressLine2 = getText(addressLine2View)
      editableUser.postalCode = getText(postalCodeView)
      editableUser.city = getText(cityView)
      editableUser.country = countryManager.getCountryCode(countryView.listSelection)
      editableUser.subdivision =
        usSubdivisionsManager.getSubdivisionCode(subdivisionView.listSelection)
      editableUser.licenseNumber = getText(licenseNumberView)
      editableUser.licenseCountry =
        countryManager.getCountryCode(licenseCountryView.listSelection)
      editableUser.aboutMe = getText(aboutMeView)
    }
  }

  /**
   * In the incomplete-profile flow, empty required fields block the request: setErrors(true) marks
   * them, focuses the first one and a Snackbar explains why.
   */
  private fun updateUser(userToUpdate: User) {
    if (isForIncompleteProfile) {
      val errors = setErrors(true)
      if (errors) {
        Snackbar.make(requireView(), R.string.error_profile_incomplete, Snackbar.LENGTH_LONG).show()
        return
      }
    }
    // The progress dialog is hidden in both callbacks, before the result is handled.
    showProgressFragment()
    subscriptions.add(
      sessionManager.updateUser(userToUpdate).subscribe(object : SingleSubscriber<Response<Void>>() {
        override fun onSuccess(value: Response<Void>) {
          if (isUnsubscribed) {
            return
          }
          hideProgressFragment()
          // A non-2xx response is treated as an error with no Throwable; a success returns the
          // saved user to the caller through the activity result under ARGUMENT_USER, read back by
          // getUser.
          if (value.isSuccessful) {
            val result = Intent()
            result.putExtra(ARGUMENT_USER, userToUpdate)
            requireActivity().setResult(Activity.RESULT_OK, result)
            val activity = requireActivity() as ProfileEditActivity?
            activity?.forceFinish()
          } else {
            onUpdateError(null)
          }
        }

        override fun onError(error: Throwable) {
          if (isUnsubscribed) {
            return
          }
          hideProgressFragment()
          onUpdateError(error)
        }
      })
    )
  }

  // Marks every missing field; only the first one in error gets the focus
  private fun setErrors(focus: Boolean): Boolean {
    // Each check passes focus only while no earlier field has failed; for example with focus true,
    // a filled first name, a null birth date and an empty last name, the birth date gets focus and
    // the last name is only marked.
    val editableUser = editableUser ?: return false
    var errors = false
    errors = setError(firstNameView, TextUtils.isEmpty(editableUser.firstName), focus && !errors) || errors
    errors = setError(
      birthDateView,
      editableUser.birthDate == null,
      focus && !errors
    ) || errors
    errors = setError(lastNameView, TextUtils.isEmpty(editableUser.lastName), focus && !errors) || errors
    errors = setError(phoneCountryView, TextUtils.isEmpty(editableUser.phoneCountry), focus && !errors) || errors
    errors = setError(phoneNumberView, TextUtils.isEmpty(editableUser.phoneNumberNational), focus && !errors) || errors
    errors = setError(addressLine1View, TextUtils.isEmpty(editableUser.addressLine1), focus && !errors) || errors
    errors = setError(postalCodeView, TextUtils.isEmpty(editableUser.postalCode), focus && !errors) || errors
    errors = setError(cityView, TextUtils.isEmpty(editableUser.city), focus && !errors) || errors
    errors = setError(countryView, TextUtils.isEmpty(editableUser.country), focus && !errors) || errors
    // The subdivision is required only when the country currently selected in countryView maps to
    // the US code.
    if (Locale.US.country == countryManager.getCountryCode(countryView.listSelection)) {
      errors = setError(subdivisionView, TextUtils.isEmpty(editableUser.subdivision), focus && !errors) || errors
    }
    // Licence number and release date are required only once user is loaded and its verification
    // type is not BANK_ID.
    if (user != null && ProfileVerificationType.BANK_ID != user!!.profileVerificationType) {
      errors = setError(licenseNumberView, TextUtils.isEmpty(editableUser.licenseNumber), focus && !errors) || errors
      errors =
        setError(licenseReleaseDateView, editableUser.licenseReleaseDate == null, focus && !errors) || errors
    }
    return errors
  }

  /**
   * Opens the date picker prefilled with the current value; the field id selects the request code,
   * which later decides in onActivityResult which date gets written.
   */
  private fun onDateClick(v: TextView) {
    when (v.id) {
      R.id.profile_birthDate -> {
        val editableUserBirth = editableUser
        showDatePickerFragment(
          REQUEST_CODE_DATE_PICKER_BIRTH_DATE,
          editableUserBirth!!.birthDate
        )
      }
      R.id.profile_licenseDate -> {
        val editableUserRelease = editableUser
        showDatePickerFragment(
          REQUEST_CODE_DATE_PICKER_RELEASE_DATE,
          editableUserRelease!!.licenseReleaseDate
        )
      }
      else -> {}
    }
  }

  /**
   * Falls back to LanguageUtils.DEFAULT_LOCALE when the user has no locale, so the language list
   * always has a position to select.
   */
  private fun bindPreferredLocale(tv: AutoCompleteTextView, locale: Locale?) {
    val index =
      preferredLanguageManager.getPreferredLanguageIndexByLocale(locale ?: LanguageUtils.DEFAULT_LOCALE)
    bindAutoCompleteTextView(tv, index)
  }

  private fun bindCountry(tv: AutoCompleteTextView, code: String?) {
    val index = countryManager.getCountryIndex(code)
    bindAutoCompleteTextView(tv, index)
  }

  private fun bindSubdivision(tv: AutoCompleteTextView, subdivisionCode: String?) {
    val index = usSubdivisionsManager.getSubdivisionIndex(subdivisionCode)
    bindAutoCompleteTextView(tv, index)
  }

  private fun bindPhoneCountry(tv: AutoCompleteTextView, code: String?) {
    val index = countryManager.getPhoneCountryIndex(code)
    bindAutoCompleteTextView(tv, index)
  }

  /**
   * The position set here is what buildUser later reads back through listSelection and maps to a
   * code.
   */
  private fun bindAutoCompleteTextView(tv: AutoCompleteTextView, position: Int) {
    tv.setListSelection(position)
  }

  /**
   * A null date shows an empty field, using the device's date format passed from bindUser.
   */
  private fun bindDate(tv: TextView, format: DateFormat, date: Date?) {
    tv.text = if (date == null) "" else format.format(date)
  }

  /**
   * Null and empty strings both show as an empty field.
   */
  private fun bindText(tv: TextView, text: String?) {
    tv.text = if (TextUtils.isEmpty(text)) "" else text
  }

  /**
   * The retry action runs loadUser again, which shows the spinner and hides the error path until
   * the new result arrives.
   */
  private fun bindError(e: Throwable) {
    errorView.bindError(
      e,
      { loadUser() }
    )
    errorView.visibility = View.VISIBLE
    progress.visibility = View.GONE
    scrollView.visibility = View.GONE
  }

  private fun onStartLoading() {
    progress.visibility = View.VISIBLE
    scrollView.visibility = View.GONE
  }

  private fun onStopLoading() {
    progress.visibility = View.GONE
    scrollView.visibility = View.VISIBLE
  }

  /**
   * Returns an empty string for an empty field, never null; compare getTextIfNotEmpty.
   */
  private fun getText(text: EditText?): String {
    return text!!.text.toString()
  }

  @Nullable
  private fun getTextIfNotEmpty(text: EditText): String? {
    val string = text.text.toString()
    return if (TextUtils.isEmpty(string)) {
      null
    } else {
      string
    }
  }

  /**
   * Skipped when the fragment is no longer attached or is being removed, since requireView and
   * context would not be usable; a null error comes from a non-2xx response.
   */
  private fun onUpdateError(e: Throwable?) {
    if (!isAdded || isDetached || isRemoving) {
      return
    }
    val message = ErrorMessageUtils.getErrorMessage(context, e)
    Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).show()
  }

  /**
   * Looks up the tag first so repeated saves never stack a second progress dialog.
   */
  private fun showProgressFragment() {
    if (!isAdded || isDetached || isRemoving) {
      return
    }
    val fragmentManager = parentFragmentManager
    if (fragmentManager.findFragmentByTag(FRAGMENT_PROGRESS_DIALOG) != null) {
      return
    }
    ProgressDialogFragment.create(getString(R.string.shared_please_wait))
      .show(fragmentManager, FRAGMENT_PROGRESS_DIALOG)
  }

  /**
   * dismissAllowingStateLoss lets the dialog be closed even if the result arrives after the
   * fragment manager has saved its state.
   */
  private fun hideProgressFragment() {
    if (!isAdded || isDetached || isRemoving) {
      return
    }
    val fragmentManager = parentFragmentManager
    val progressFragment =
      fragmentManager.findFragmentByTag(FRAGMENT_PROGRESS_DIALOG) as DialogFragment?
    if (progressFragment == null) {
      return
    }
    progressFragment.dismissAllowingStateLoss()
  }

  /**
   * The error is shown on the TextInputLayout two levels up; when the view is not nested like
   * that, emptiness is still reported to the caller but nothing is marked. A non-empty field has
   * its error cleared and disabled.
   */
  private fun setError(view: View, isEmpty: Boolean, focus: Boolean): Boolean {
    val layout = view.parent.parent as? TextInputLayout
    return if (layout == null) {
      isEmpty
    } else if (isEmpty) {
      setError(layout, R.string.error_profile_incomplete, focus)
      true
    } else {
      layout.error = null
      layout.isErrorEnabled = false
      false
    }
  }

  /**
   * Clears any previous error before setting the message; when focus is asked for, the layout
   * takes focus and the scroll view scrolls to bring it into view.
   */
  private fun setError(layout: TextInputLayout, @StringRes messageId: Int, focus: Boolean) {
    layout.error = null
    layout.error = getString(messageId)
    layout.isErrorEnabled = true
    if (focus) {
      layout.requestFocus()
      ScrollUtils.requestScrollTo(scrollView, layout, true)
    }
  }

  /**
   * Only past and present dates can be picked; the request code is used both in the dialog tag and
   * as the code the result comes back under in onActivityResult.
   */
  private fun showDatePickerFragment(requestCode: Int, date: Date?) {
    DatePickerDialogFragment.Builder()
      .setTime(date)
      .setFutureAllowed(false)
      .setPastAllowed(true)
      .setAncientDateStyle(true)
      .show(parentFragmentManager, "Dialog:$requestCode", this, requestCode)
  }

  /**
   * The answer arrives in this fragment's onActivityResult under REQUEST_CODE_ALERT_SAVE_CHANGED
   * through the target-fragment link.
   */
  private fun displayAlertSaveChanges() {
    val fragment = MaterialDialogFragment.create(
      R.string.profile_save_changes,
      null,
      getString(R.string.shared_save),
      getString(R.string.shared_no),
      null
    )
    fragment.setTargetFragment(this, REQUEST_CODE_ALERT_SAVE_CHANGED)
    fragment.show(parentFragmentManager, "AlertSaveChanges")
  }

  /**
   * The caller passes VERSION_1 from finish and VERSION_2 from the save menu; both result codes
   * lead onActivityResult to updateUser on confirmation.
   */
  private fun displayAlertProfileVerificationRevoked(requestCode: Int) {
    val fragment = MaterialDialogFragment.create(
      R.string.profile_profile_verified_alert_title,
      getString(R.string.profile_profile_verified_alert_message),
      getString(R.string.profile_profile_verified_alert_cta),
      getString(R.string.shared_no),
      null
    )
    fragment.setTargetFragment(this, requestCode)
    fragment.show(parentFragmentManager, "AlertProfileVerificationRevoked")
  }

  /**
   * Request codes share one space in onActivityResult, and the ARGUMENT keys are used both for
   * launch arguments and for saved instance state.
   */
  companion object {
    private const val REQUEST_CODE_DATE_PICKER_BIRTH_DATE = 1
    private const val REQUEST_CODE_DATE_PICKER_RELEASE_DATE = 2
    /**
     * Holds the same value 4 as the VERSION_1 alert, so onActivityResult treats OK results from
     * both dialogs through one branch.
     */
    private const val REQUEST_CODE_ALERT_SAVE_CHANGED = 4
    private const val REQUEST_CODE_ALERT_PROFILE_VERIFICATION_REVOKED_VERSION_1 = 4
    private const val REQUEST_CODE_ALERT_PROFILE_VERIFICATION_REVOKED_VERSION_2 = 5
    private const val FRAGMENT_PROGRESS_DIALOG = "FRAGMENT_PROGRESS_DIALOG"
    private const val ARGUMENT_USER = "ProfileEditFragment.USER"
    private const val ARGUMENT_EDITABLE_USER = "ProfileEditFragment.EDITABLE_USER"
    private const val ARGUMENT_FOR_INCOMPLETE_PROFILE =
      "ProfileEditFragment.FOR_INCOMPLETE_PROFILE"
    private const val ARGUMENT_SECONDARY_PHONE_NUMBER_SECTION_IS_DISPLAYED =
      "ProfileEditFragment.SECONDARY_PHONE_NUMBER_SECTION_IS_DISPLAYED"

    /**
     * Reads the saved user from the activity result set by updateUser, with the same typed,
     * deprecated and fallback reads used elsewhere; returns null when the extra is missing or not
     * a User.
     */
    @JvmStatic
    @Nullable
    fun getUser(data: Intent): User? {
      return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          data.getParcelableExtra(ARGUMENT_USER, User::class.java)
        } else {
          @Suppress("DEPRECATION")
          data.getParcelableExtra<Parcelable>(ARGUMENT_USER) as? User
        }
      } catch (error: Throwable) {
        Timber.e(error, "Error while trying to use new getParcelable method")

        @Suppress("DEPRECATION")
        data.getParcelableExtra<Parcelable>(ARGUMENT_USER) as? User
      }
    }

    /**
     * A null user is allowed; the fragment then fetches the current user from the session when its
     * view is created.
     */
    fun createArgs(@Nullable user: User?, forIncompleteProfile: Boolean): Bundle {
      return bundleOf(
        ARGUMENT_USER to user,
        ARGUMENT_FOR_INCOMPLETE_PROFILE to forIncompleteProfile
      )
    }
  }
}
