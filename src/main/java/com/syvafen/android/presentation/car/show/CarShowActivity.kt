/*
 * Hosts a car detail screen: onCreate reads car, order and source ids from the launch extras, adds
 * a CarShowFragment once, and wires a collapsing app bar whose title, price, photos and rating are
 * filled through the public bind methods. When the app bar is scrolled through its full range, a
 * compact car toolbar appears with a light status bar; scrolling back hides it and restores the
 * grey translucent status bar. The companion builds launch intents from CarShowFragment's argument
 * factories, plus a title extra that onCreate reads back. onError and onReload lock and unlock
 * expanding and dragging the app bar.
 */
package com.syvafen.android.presentation.car.show

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.order.Program
import com.syvafen.android.activity.car.CarPhotosSlideShowActivity
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.presentation.common.ProgressButton
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.SlideshowActions
import com.raltatia.cobalt.model.Ratings
import com.raltatia.cobalt.model.SlideShowItem.Photo
import com.raltatia.cobalt.presentation.view.ReviewScoreView
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.SlideShowView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.mayBind
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlin.math.abs
import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

class CarShowActivity : BaseActivity() {
    /**
     * Loaded once in onCreate and shared by the app bar fade and the car toolbar fade.
     */
    private var fadeInAnimation: Animation? = null
    /**
     * Read from the launch extras; the value 2 makes sendAnalyticsCarShowEvent prefix screen names
     * with /order.
     */
    private var intentSource: Int? = null
    /**
     * Sent with carId in analytics events; stays null when the intent carries no extras.
     */
    private var orderId: Long? = null
    /**
     * Created after setContentView because it is built on coordinatorLayout; the status bar
     * helpers below depend on it.
     */
    private lateinit var windowInsetsController: WindowInsetsControllerCompat

    private val coordinatorLayout: CoordinatorLayout by bind(R.id.coordinator_layout)
    private val carToolbar: ConstraintLayout by bind(R.id.car_toolbar)
    private val appBarLayout: AppBarLayout by bind(R.id.app_bar_layout)
    private val carPhotos: SlideShowView by bind(R.id.car_photo_slide_show)
    private val carTitle: TextView by bind(R.id.car_title)
    private val carPrice: TextView by bind(R.id.car_price)
    /**
     * Bound with mayBind, so the layout may lack this view and every access goes through a safe
     * call.
     */
    private val carRating: ReviewScoreView? by mayBind(R.id.car_rating_container)
    private val carPick: ProgressButton by bind(R.id.car_pick)
    private val collapsingToolbarLayout: CollapsingToolbarLayout by bind(R.id.toolbar_layout)

    // Sticky footer
    private val stickyFooterLayout: SectionLayout by bind(R.id.sticky_footer_layout)

    /**
     * Stays -1 when the intent has no extras; bindCarId can overwrite it, and analytics read the
     * latest value.
     */
    private var carId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // keep a stable layout when the system bars change
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // Only extras are parsed here, so a launch carrying just a data URI leaves these ids at
        // their defaults even though getBundle still builds fragment arguments from that URI.
        intent.extras?.let {
            carId = CarShowFragment.getCarId(it)
            orderId = CarShowFragment.getOrderId(it)
            intentSource = CarShowFragment.getIntentSource(it)
        }
        setContentView(R.layout.activity_car_show)

        windowInsetsController = WindowInsetsControllerCompat(window, coordinatorLayout)
        // Navigation bar icons are dark on a light bar only when the isDay resource is true.
        windowInsetsController.isAppearanceLightNavigationBars = resources.getBoolean(R.bool.isDay)

        val title = intent.getStringExtra("CarShowActivity.CAR_TITLE")
        // Only createFromPick and createFromSummary put this extra; a missing or empty title
        // leaves the text to a later bindTitle call.
        if (!TextUtils.isEmpty(title)) {
            carTitle.text = title
        }

        // On recreation the fragment manager restores the fragment under CAR_FRAGMENT_TAG, so
        // adding it again would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.content_frame, CarShowFragment().apply {
                        arguments = getBundle(intent)
                    }, CAR_FRAGMENT_TAG)
                    .commit()
        }

        // Init animation for hiding/showing the car toolbar
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

        // Sets the visible height from which the toolbar scrim is shown
        collapsingToolbarLayout.viewTreeObserver.addOnGlobalLayoutListener {
            // Height minus scroll range is the collapsed height, and the scrim shows once the
            // visible height falls to that plus a margin; for example 800 - 600 + 50 gives a
            // trigger of 250 px. The listener stays attached, so this is recomputed on every
            // layout pass.
            collapsingToolbarLayout.scrimVisibleHeightTrigger = collapsingToolbarLayout.height - appBarLayout.totalScrollRange +
                    collapsingToolbarLayout.resources.getDimensionPixelSize(R.dimen.spacing_50)
        }

        // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed; with
        // a range of 600, an offset of -600 shows the toolbar and -599 hides it.
        appBarLayout.addOnOffsetChangedListener { appBarLayoutParam, verticalOffset ->
            if (abs(verticalOffset) >= appBarLayoutParam.totalScrollRange) {
                showToolbar()
            } else {
                hideToolbar()
            }
        }

        bindToolbarForBigFont()
    }

    fun bindPrice(price: String) {
        carPrice.text = price
    }

    fun bindTitle(title: String) {
        carTitle.text = title
    }

    /**
     * The click handler captures this same list and converts each Photo only when tapped; a null
     * list reaches the slideshow activity as null.
     */
    fun bindPhotos(photos: List<Photo>?) {
        carPhotos.setPhotos(photos)

        carPhotos.setSlideShowActions(object : SlideshowActions {
            override fun onCarPhotosClick(currentPosition: Int): ActionType.ClickableAction.Override =
                ActionType.ClickableAction.Override {
                    sendAnalyticsCarShowEvent("/car/show/slideshow")

                    this@CarShowActivity.let {
                        startActivity(CarPhotosSlideShowActivity.create(
                            it,
                            photos?.map { photo -> photo.toCarPhoto() },
                            currentPosition
                        ))
                    }
                }
        })
    }

    fun bindRating(ratings: Ratings) {
        // Makes the rating visible again even if bindToolbarForBigFont hid it for a large font
        // scale.
        carRating?.isVisible = true
        carRating?.bindStats(ratings)
    }

    fun getCarPickButton(): ProgressButton {
        return carPick
    }

    fun getStickyFooter(): SectionLayout {
        return stickyFooterLayout
    }

    fun showAppBarLayout() {
        // The fade starts before the view is made visible, so the first frame is already animated.
        appBarLayout.startAnimation(fadeInAnimation)
        appBarLayout.isVisible = true

        // One-shot listener: after the next layout it copies the slideshow's measured height to
        // the collapsing toolbar, then removes itself so later layouts, including the one this
        // resize triggers, do not reapply it.
        carPhotos.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = carPhotos.measuredHeight
                val layoutParams = collapsingToolbarLayout.layoutParams
                layoutParams.height = height
                collapsingToolbarLayout.layoutParams = layoutParams

                carPhotos.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun hideAppBarLayout() {
        appBarLayout.isVisible = false
    }

    private fun bindToolbarForBigFont() {
        val fontScale = resources.configuration.fontScale
        // Above the default font scale the rating is hidden and the price uses the medium title
        // style to save toolbar width.
        if (fontScale > 1) {
            carRating?.isVisible = false
            TextViewCompat.setTextAppearance(carPrice, R.style.TextAppearance_Cobalt_Title_Medium)
        } else {
            carRating?.isVisible = true
            TextViewCompat.setTextAppearance(carPrice, R.style.TextAppearance_Cobalt_Title_Large)
        }
    }

    private fun showToolbar() {
        // The offset listener fires on every scroll step, so the visibility check confines status
        // bar, up icon, share button and fade changes to the moment the toolbar actually appears.
        if (carToolbar.isGone) {
            setLightStatusBar()
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_up)
            // Passes false when the toolbar shows and true when it hides.
            getCarShowFragment()?.showShareButtonIfShareUrlNotNull(false)
            carToolbar.startAnimation(fadeInAnimation)
        }
        carToolbar.isVisible = true
    }

    private fun hideToolbar() {
        // As in showToolbar, side effects run only when the toolbar is actually visible.
        if (carToolbar.isVisible) {
            clearLightStatusBar()
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_bar_up_with_bkg)
            getCarShowFragment()?.showShareButtonIfShareUrlNotNull(true)
        }
        carToolbar.isGone = true
    }

    /**
     * The safe cast yields null when no fragment has the tag or it is another type, so callers use
     * safe calls.
     */
    private fun getCarShowFragment() = supportFragmentManager.findFragmentByTag(CAR_FRAGMENT_TAG) as? CarShowFragment

    private fun setLightStatusBar() {
        windowInsetsController.isAppearanceLightStatusBars = resources.getBoolean(R.bool.isDay)
        window.statusBarColor = ContextCompat.getColor(this, R.color.background_secondary)
    }

    private fun clearLightStatusBar() {
        // Light status bar icons are always turned off here, whatever isDay says.
        windowInsetsController.isAppearanceLightStatusBars = false
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_grey_transparent)
    }

    companion object {
        /**
         * The same tag is used to add the fragment in onCreate and to find it in
         * getCarShowFragment.
         */
        private val CAR_FRAGMENT_TAG = CarShowActivity::class.java.simpleName

        /**
         * Returns -1 when the intent or its extras are null, matching the activity's own carId
         * default.
         */
        fun getCarId(intent: Intent?): Long = intent?.extras?.let { CarShowFragment.getCarId(it) }
                ?: -1L

        @JvmStatic
        @JvmOverloads
        fun createFromRentalShow(context: Context, rentalId: Long, fromRebook: Boolean = false): Intent =
                Intent(context, CarShowActivity::class.java).apply {
                    putExtras(CarShowFragment.createFromRentalShow(rentalId, fromRebook))
                }

        fun createFromRentalShowForRebook(context: Context, carId: Long): Intent =
                Intent(context, CarShowActivity::class.java).apply {
                    putExtras(CarShowFragment.createFromRentalShowForRebook(carId))
                }

        @JvmStatic
        fun createFromMatchShowDriver(context: Context, id: Long, driverId: Long): Intent =
                Intent(context, CarShowActivity::class.java).apply {
                    putExtras(CarShowFragment.createFromMatchShowDriver(id, driverId))
                }

        fun createFromPick(context: Context,
                           carId: Long,
                           pickId: Long,
                           isPrivate: Boolean,
                           isInstant: Boolean,
                           startIndex: Int,
                           durationInDays: Int,
                           pickupAddress: String?,
                           returnAddress: String?,
                           location: LatLng?,
                           title: String?,
                           carPhotos: List<CarPhotos>?,
                           advancePickOrderRequest: OrderRequest,
                           advancePickProgram: Program?): Intent =
                Intent(context, CarShowActivity::class.java).apply {
                    putExtras(CarShowFragment.createFromPick(carId,
                            pickId,
                            isPrivate,
                            isInstant,
                            startIndex,
                            durationInDays,
                            pickupAddress,
                            returnAddress,
                            location,
                            carPhotos,
                            advancePickOrderRequest,
                            advancePickProgram))
                    // The title is kept outside the fragment bundle and read directly from the
                    // intent in onCreate.
                    putExtra("CarShowActivity.CAR_TITLE", title)
                }

        @JvmStatic
        fun createFromSummary(context: Context, carId: Long, startDate: String?, endDate: String?, location: LatLng?, title: String?) =
                Intent(context, CarShowActivity::class.java).apply {
                    putExtras(CarShowFragment.createFromSummary(carId, startDate, endDate, location))
                    putExtra("CarShowActivity.CAR_TITLE", title)
                }

    }

    /**
     * Extras win when present; otherwise the URI's last path segment is parsed as a Long, so a
     * path ending in 42 passes 42 to createFromRentalShow. A missing or non-numeric segment gives
     * null arguments.
     */
    private fun getBundle(intent: Intent): Bundle? {
        val bundle = intent.extras
        if (bundle != null) return bundle
        return intent.data?.lastPathSegment?.toLongOrNull()?.let { carId ->
            CarShowFragment.createFromRentalShow(carId)
        }
    }

    internal fun sendAnalyticsCarShowEvent(screenName: String) {
        // Prefix the screen name when launched from an order
        val screen = if (intentSource == 2) "/order$screenName" else screenName
        // With intentSource 2, "/car/show/slideshow" is sent as "/order/car/show/slideshow";
        // orderId may be null.
        AnalyticsUtils.sendViewWidthObjectIdAndCarId(
                screen,
                orderId,
                carId
        )
    }

    /**
     * The app bar is shown but collapsed without animation and cannot be dragged, and the rating
     * stays hidden.
     */
    fun onError() {
        showAppBarLayout()
        setAppBarExpandEnabled(false)

        carRating?.isGone = true
    }

    /**
     * Expands the app bar and allows dragging again; the rating stays gone until bindRating runs.
     */
    fun onReload() {
        setAppBarExpandEnabled(true)
    }

    /**
     * The expand is unanimated, a Behavior is created if the layout has none, and each call
     * replaces the drag callback with one that returns the captured isOpen.
     */
    private fun setAppBarExpandEnabled(isOpen: Boolean) {
        appBarLayout.setExpanded(isOpen, false)
        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        if (layoutParams.behavior == null) {
            layoutParams.behavior = AppBarLayout.Behavior()
        }
        val appBarLayoutBehavior = layoutParams.behavior as AppBarLayout.Behavior
        appBarLayoutBehavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return isOpen
            }
        })
    }

    // CarPhotos is read from JSON only (its builder sets nothing), so the slideshow photo is read
    // the same way; a slideshow photo has only its two thumbnails, the large one standing for the photo.
    private fun Photo.toCarPhoto(): CarPhotos = GsonBuilder()
        .registerTypeAdapterFactory(AutoParcelGsonTypeAdapterFactory())
        .create()
        .fromJson(JsonObject().also {
            // A new Gson with the AutoParcel adapter factory is built for each converted photo.
            it.addProperty("url", this.thumbLargeUrl)
            it.addProperty("thumb_large_url", this.thumbLargeUrl)
            it.addProperty("thumb_url", this.thumbUrl)
        }, CarPhotos::class.java)

    /**
     * Later analytics events use this id in place of the one read from the extras.
     */
    fun bindCarId(carId: Long) {
        this.carId = carId
    }
}
