/*
 * Lets the user view, add and delete photos of one car as a list of tiles: four fixed tiles
 * (front, side, back, interior), then extra tiles up to eight in all. Photos load from
 * CarPhotosRepository through loadPhotos, and bindPhotos maps them onto photosInfoList, which
 * CarPhotosAdapter renders below a header at adapter position 0. Because of that header, each
 * adapter position is one more than its photosInfoList index. Deletions are only collected in
 * deletedPhotos and handed to CarPhotosDeleteService when the view is destroyed or a new intent
 * arrives.
 */
package com.syvafen.android.presentation.car

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.car.CarPhotoInfo
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.data.repository.CarPhotosRepository
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.car.view.AbstractPhotoUploaderView
import com.syvafen.android.presentation.car.view.CarPhotoUploaderView
import com.syvafen.android.presentation.car.view.CarPhotosUploaderHeader
import com.syvafen.android.presentation.common.ErrorView
import com.syvafen.android.service.CarPhotosDeleteService
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.AdjustUtils
import com.syvafen.android.utils.execute
import com.syvafen.android.view.ContextMenuRecyclerView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import kotlinx.coroutines.Job

class CarPhotoEditFragment : BaseFragment(), AbstractPhotoUploaderView.Callback {

    private lateinit var carPhotosRepository: CarPhotosRepository
    private val list: ContextMenuRecyclerView by bind(R.id.list)
    private val progress: ProgressBar by bind(android.R.id.progress)
    private val errorView: ErrorView by bind(R.id.error_view)

    /**
     * Stays -1 until read from the arguments or from a new intent.
     */
    private var carId: Long = -1L

    /**
     * Photos removed from tiles but not yet sent to the delete service; the service receives a
     * copy and this list is then cleared.
     */
    private val deletedPhotos: ArrayList<CarPhotos> = arrayListOf()

    /**
     * Last server list given to bindPhotos; it is saved in the instance state so a rebuilt list
     * can bind these photos again without a network call.
     */
    private var photos: List<CarPhotos>? = null
    private lateinit var photosInfoList: ArrayList<CarPhotoInfo>
    private lateinit var photosAdapter: CarPhotosAdapter
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Adapter position (header included) of the tile that last started a photo request; -1 when
     * there is none.
     */
    private var photoRequestPosition = -1
    private var carPhotoExampleBottomSheet: CarPhotoExampleBottomSheet? = null
    private var uri: Uri? = null

    companion object {
        private const val CAR_PHOTOS_INFO = "CarPhotoEditFragment.CAR_PHOTOS_INFO"
        private const val ITEM_POSITION = "CarPhotoEditFragment.ITEM_POSITION"
        private const val PHOTOS = "CarPhotoEditFragment.PHOTOS"
        private const val CAR_ID = "CarPhotoEditFragment.CAR_ID"
        private const val URI = "CarPhotoEditFragment.URI"
        private const val REQUEST_CAMERA = 3
        /**
         * The first four tiles are the fixed ones, at photosInfoList indexes 0 to 3, and the
         * header counts only those.
         */
        private const val MAIN_PHOTOS_COUNT = 4
        private const val MAX_PHOTOS_COUNT = 8

        /**
         * Both values go in the arguments so that onCreate can read them again when the fragment
         * is recreated.
         */
        fun create(carId: Long, uri: Uri?): CarPhotoEditFragment {
            return CarPhotoEditFragment().apply {
                arguments = Bundle().apply {
                    putLong(CAR_ID, carId)
                    putParcelable(URI, uri)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the car is unknown, so the hosting activity is closed and setup stops.
        val arg = arguments ?: run {
            requireActivity().finish()
            return
        }
        carId = arg.getLong(CAR_ID)
        uri = arg.getParcelable(URI)
        // A URI in the arguments only triggers the analytics events in onCarNewIntent.
        uri?.let(::onCarNewIntent)

        carPhotosRepository = CarPhotosRepository(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_car_photos_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // photos must be restored before buildCarPhotoInfoList runs, because that method binds it
        // instead of loading when it is present.
        photos = savedInstanceState?.getParcelableArrayList(PHOTOS)

        photosInfoList = savedInstanceState?.getParcelableArrayList(CAR_PHOTOS_INFO)
            ?: buildCarPhotoInfoList()
        // onSaveInstanceState always writes ITEM_POSITION, so the -1 fallback only applies when
        // there is no saved state.
        photoRequestPosition = savedInstanceState?.getInt(ITEM_POSITION) ?: -1

        val carPhotoUploaderListener =
            object : CarPhotoUploaderView.OnCarPhotoUploaderListener {
                override fun onUploadRequestUpdate(
                    uploadRequest: UploadRequest?,
                    position: Int
                ) {
                    // position is an adapter position, so subtracting one for the header gives the
                    // photosInfoList index.
                    photosInfoList[position - 1].uploadRequest = uploadRequest
                }

                override fun updateMainPicturesCount() {
                    this@CarPhotoEditFragment.updateMainPicturesCount()
                }
            }

        val onCarPhotoClickListener = object : CarPhotoUploaderView.OnCarPhotoClickListener {
            override fun onExampleButtonClick(carPhotoInfo: CarPhotoInfo) {
                // Stops a second sheet from opening while one is already showing.
                if (carPhotoExampleBottomSheet?.isVisible == true) return

                carPhotoExampleBottomSheet = CarPhotoExampleBottomSheet.create(
                    carPhotoInfo.examplePhotoResId,
                    getString(carPhotoInfo.examplePhotoTitleResId),
                    getString(carPhotoInfo.examplePhotoInfoResId)
                )
                carPhotoExampleBottomSheet?.show(parentFragmentManager, null)
            }

            override fun onPhotoLongClick(carPhotoInfo: CarPhotoInfo, position: Int) {
                list.openContextMenu(position)
            }

            override fun onPhotoClick(position: Int) {
                photoRequestPosition = position
                (linearLayoutManager?.findViewByPosition(position) as? CarPhotoUploaderView)
                    ?.let {
                        // Copies the file held by the visible uploader view into the tile data, so
                        // it is kept in the saved state and seen by addExtraView.
                        photosInfoList[position - 1].photoFile = it.photoFile
                    }
            }
        }
        val header = CarPhotosUploaderHeader(requireContext())
        photosAdapter =
            CarPhotosAdapter(photosInfoList, carPhotoUploaderListener, onCarPhotoClickListener, header, this)
        linearLayoutManager = LinearLayoutManager(requireContext())

        list.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = photosAdapter
        }
        registerForContextMenu(list)
        // Sets the header count after the adapter exists, because updateMainPicturesCount reads
        // photosAdapter.header.
        updateMainPicturesCount()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.sendViewWithObjectId("/dashboard/car/photos", carId)
    }

    private fun buildCarPhotoInfoList(): ArrayList<CarPhotoInfo> {

        // Builds only the four fixed tiles, with photoIndex 0 to 3; extra tiles are added later by
        // bindPhotos.
        val list: ArrayList<CarPhotoInfo> = arrayListOf(
            CarPhotoInfo(
                carId,
                0,
                R.string.dashboard_car_photos_front,
                R.drawable.car_photo_example_front,
                R.string.dashboard_car_photos_front_title,
                R.string.dashboard_car_photos_front_description
            ),
            CarPhotoInfo(
                carId,
                1,
                R.string.dashboard_car_photos_side,
                R.drawable.car_photo_example_side,
                R.string.dashboard_car_photos_side_title,
                R.string.dashboard_car_photos_side_description
            ),
            CarPhotoInfo(
                carId,
                2,
                R.string.dashboard_car_photos_back,
                R.drawable.car_photo_example_back,
                R.string.dashboard_car_photos_back_title,
                R.string.dashboard_car_photos_back_description
            ),
            CarPhotoInfo(
                carId,
                3,
                R.string.dashboard_car_photos_interior,
                R.drawable.car_photo_example_interior,
                R
                    .string.dashboard_car_photos_interior_title,
                R.string.dashboard_car_photos_interior_description
            )
        )

        // If saved photos exist they are bound again; otherwise a load starts and bindPhotos runs
        // when the response arrives.
        photos?.let { bindPhotos(it) } ?: loadPhotos()

        return list
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        requireActivity().menuInflater.inflate(R.menu.activity_car_photo_view, menu)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        val info = item.menuInfo as ContextMenuRecyclerView.RecyclerContextMenuInfo
        when (item.itemId) {
            // The menu reports an adapter position, so one is subtracted to get the list index
            // that deletePhoto expects.
            R.id.menu_delete -> deletePhoto(info.position - 1)
            else -> Timber.w("Unknown action")
        }
        return super.onContextItemSelected(item)
    }

    override fun onDestroyView() {
        if (deletedPhotos.isNotEmpty()) {
            // Sends the deletions collected while the view was shown as one batch, then clears
            // them so they are not sent twice.
            activity?.startService(CarPhotosDeleteService.create(activity, carId, ArrayList(deletedPhotos)))
            deletedPhotos.clear()
        }

        super.onDestroyView()
    }

    override fun startActivityForResult(intent: Intent) {
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun checkCameraPermission(): Boolean {
        return PermissionUtils.checkCameraPermission(requireContext())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ITEM_POSITION, photoRequestPosition)
        outState.putParcelableArrayList(CAR_PHOTOS_INFO, ArrayList(photosInfoList))
        photos?.let { outState.putParcelableArrayList(PHOTOS, ArrayList(it)) }
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_CAMERA -> {
                // If the requesting tile is on screen, its view handles the camera result.
                // Otherwise the adapter receives the result with the stored position. A new empty
                // extra tile may then be added.
                getCarPhotoUploaderView()?.onActivityResult(resultCode, intent)
                    ?: photosAdapter.setOnActivityResult(resultCode, intent, photoRequestPosition)
                addExtraView()
            }
        }
    }

    /**
     * Handle data from deep linking
     *
     * @param intent data intent
     */
    private fun handleDeepLinkIntent(intent: Intent) {
        val data = intent.data ?: return
        val parameters = data.queryParameterNames ?: return
        // Both query parameters must be present for the link to count as coming from the car form.
        if (parameters.contains("from_car_form") && parameters.contains("registration_country")) {
            onCarNewIntent(data)
        }
    }

    /**
     * Record car_new event
     */
    private fun onCarNewIntent(data: Uri) {
        data.getQueryParameter("event_name")?.let {
            when (it) {
                "new_car_success" -> AnalyticsUtils.sendViewWithObjectId("/car/new/success", carId)
                "incomplete_car_completion_success" -> AnalyticsUtils.sendViewWithObjectId(
                    "/dashboard/car/incomplete/completion", carId
                )
            }
        }
        // This event is sent for any link that reaches this method, whatever event_name holds,
        // even when it is missing.
        AdjustUtils.sendEvent(AdjustUtils.Event.DASHBOARD_CAR_NEW_SUCCESS)
    }

    private fun updateMainPicturesCount() {
        // Shows how many of the four fixed tiles hold a photo, for example 3 out of 4.
        photosAdapter.header.setHeader(countMainPhoto(photosInfoList), MAIN_PHOTOS_COUNT)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val carPhotoUploaderView = getCarPhotoUploaderView()
        carPhotoUploaderView?.onRequestPermissionsResult(requestCode)
    }

    fun onNewIntent(intent: Intent) {
        if (deletedPhotos.isNotEmpty()) {
            // Sends pending deletions before carId can change, so they go out under the car they
            // belong to.
            activity?.startService(CarPhotosDeleteService.create(activity, carId, ArrayList(deletedPhotos)))
            deletedPhotos.clear()
        }
        // The car ID must be read before loadPhotos, because the load uses carId.
        loadCarId(intent)
        loadPhotos()
        handleDeepLinkIntent(intent)
    }

    private fun loadPhotos(): Job {
        errorView.visibility = View.GONE
        progress.visibility = View.VISIBLE
        list.visibility = View.GONE
        // Shows only the progress bar, then hands the repository call to execute along with the
        // success, error and completion callbacks.
        return execute({ carPhotosRepository.getCarPhotos(carId) }, ::onResponse, ::onError, ::onComplete)
    }

    private fun findMatchingPhotoIndex(carPhotosInfoList: ArrayList<CarPhotoInfo>?, photoIndex: Int?) =
        carPhotosInfoList?.firstOrNull { it.photoIndex == photoIndex }

    fun onResponse(carPhotos: List<CarPhotos>) {

        errorView.visibility = View.GONE
        list.visibility = View.VISIBLE

        bindPhotos(carPhotos)
    }

    fun onError(throwable: Throwable) {

        list.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        // The error view's retry action runs loadPhotos again.
        errorView.bindError(throwable) { loadPhotos() }
        list.visibility = View.GONE
    }

    fun onComplete() {
        progress.visibility = View.GONE
    }

    private fun deletePhoto(position: Int) {

        // position is a photosInfoList index; any value outside 0 to size-1 is ignored.
        if (position < 0 || position > photosInfoList.size - 1) return

        if (position == 0) {
            // Removing the front photo, at index 0, marks the activity result as OK.
            requireActivity().setResult(Activity.RESULT_OK)
        }

        photosInfoList[position].let {
            val deletedPhoto = it.carPhotos
            if (deletedPhoto != null) {
                deletedPhotos.add(deletedPhoto)
                // Only a tile that holds a server photo queues a deletion; the tile is then
                // redrawn empty either way.
                it.carPhotos = null
            }

            // Adds one for the header to turn the list index into an adapter position.
            photosAdapter.notifyItemChanged(position + 1)
            updateMainPicturesCount()
        }
    }

    private fun countMainPhoto(photos: List<CarPhotoInfo>): Int {
        // Counts bound photos in indexes 0 to 3, so the list must hold at least four entries.
        var nbPhotoCount = 0
        (0 until MAIN_PHOTOS_COUNT).forEach { index ->
            photos[index].carPhotos?.let { nbPhotoCount++ }
        }
        return nbPhotoCount
    }

    /**
     * With no photo this makes the empty tile that accepts a new extra picture; its photoIndex is
     * null.
     */
    private fun createExtraCarPictureUploader(photo: CarPhotos? = null) =
        CarPhotoInfo(
            carId,
            null,
            R.string.dashboard_car_photos_extra,
            R.drawable.car_photo_example_extra,
            R.string.dashboard_car_photos_extra_title,
            R.string.dashboard_car_photos_extra_description,
            photo
        )

    private fun loadCarId(intent: Intent) {
        val data = intent.data
        carId = if (data != null) {
            // A deep link carries the car ID as the second path segment, which must parse as a
            // Long.
            data.pathSegments[1].toLong()
        } else {
            // Without URI data, the ID comes from the CAR_ID extra, or -1 if that extra is absent.
            intent.getLongExtra(CAR_ID, -1L)
        }
    }

    private fun bindPhotos(photos: List<CarPhotos>) {
        this.photos = photos

        // Start from the fixed tiles only, with no photo bound, so a reload does not keep earlier
        // tiles
        photosInfoList.subList(MAIN_PHOTOS_COUNT, photosInfoList.size).clear()
        photosInfoList.forEach { it.carPhotos = null }

        // Bind each photo to the tile with the same index
        for (carPhoto in photos) {
            findMatchingPhotoIndex(photosInfoList, carPhoto.photoIndex)?.run {
                this.carPhotos = carPhoto
            }
        }

        // build extra car photos list (photos who are not listed in the first 4)
        photos.filter { it.photoIndex < 0 || it.photoIndex > 3 }.map {
            photosInfoList.add(createExtraCarPictureUploader(it))
        }

        // if we can still add photos, add the special tile, ready to accept a new extra photo
        if (photosInfoList.size < MAX_PHOTOS_COUNT) {
            photosInfoList.add(createExtraCarPictureUploader())
        }
        updateMainPicturesCount()
        photosAdapter.notifyDataSetChanged()
    }

    private fun addExtraView() {
        // Looks at the last tile, which is the empty extra tile once it has been filled.
        val car = photosInfoList[photosInfoList.size - 1]
        // Adds a new empty tile only when the last one now holds a server photo or a local file
        // and the total is below eight.
        if (photosInfoList.size < MAX_PHOTOS_COUNT && (car.carPhotos != null || car.photoFile != null)) {
            photosInfoList.add(createExtraCarPictureUploader())

            // After the add, the new tile's index is size-1, so its adapter position, with the
            // header, is size.
            photosAdapter.notifyItemInserted(photosInfoList.size)
        }
    }

    private fun getCarPhotoUploaderView(): CarPhotoUploaderView? {
        // Returns null when the requesting tile is not currently laid out, or when
        // photoRequestPosition is -1.
        return linearLayoutManager?.findViewByPosition(
            photoRequestPosition
        ) as CarPhotoUploaderView?
    }
}
