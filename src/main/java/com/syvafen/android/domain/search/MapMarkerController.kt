/*
 * Places and restyles Google Map markers for a list of order cars, plus a pin for a request
 * position or the current location, each with a dashed walking-distance circle and a caption. For
 * each car it builds two hidden markers: a plain one and one that can carry a price. The zoom
 * level decides which set is visible. The callers pass their own marker-id and car-id maps, which
 * showCarMarkers fills and the focus methods read. isSearchWithDate, set by initAllCarMarkers,
 * decides whether prices appear at all, so the markers must be built before they are shown, picked
 * or focused.
 */
package com.syvafen.android.domain.search

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint

import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.zalnorex.voiturelib.R
import com.syvafen.android.adapter.order.HorizontalOrderPicksAdapter
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.data.model.order.Program
import com.syvafen.android.drawable.CarPriceMarkerDrawable
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem

class MapMarkerController @JvmOverloads constructor(
		private val context: Context,
		private val program: Program = Program.GETAROUND
) {

	/**
	 * One drawable is shared by every car icon. It is restyled and redrawn for each bitmap, so
	 * icons must be made one at a time.
	 */
	private val priceDrawable = CarPriceMarkerDrawable()

	/**
	 * These are the plain icons, used at zoom 14 and below, or at any zoom when the search has no
	 * date.
	 */
	private val carMarkers: HashMap<OrderCar, Marker> = HashMap()
	/**
	 * These icons carry the price text when the search has a date.
	 */
	private val carMarkersWithPrice: HashMap<OrderCar, Marker> = HashMap()
	/**
	 * This is the set made visible last. The next swap hides it.
	 */
	private var visibleMarker: Map<OrderCar, Marker> = HashMap()
	private var isSearchWithDate = false

	var orderRequestMarker: Marker? = null
	var currentFocusedMarker: Marker? = null
		private set(marker) {
			field = marker
		}
	/**
	 * It starts at 0, so the first zoom callback at any level above 0 always shows a marker set.
	 */
	private var previousZoomLevel = 0
	private var currentLocation: LatLng? = null
	private var walkingRadiusCircle: Circle? = null
	private var walkingRadiusTitle: Marker? = null

	/**
	 * When true, the walking circle centres on the current location and no request pin is drawn.
	 */
	var requestCurrentLocation = false

	fun initAllCarMarkers(cars: List<OrderCar>, googleMap: GoogleMap, adapter: HorizontalOrderPicksAdapter, isSearchWithDate: Boolean) {
		// This must be set before the markers are built, because createCarMarkerIcon reads it to
		// decide whether to add the price.
		this.isSearchWithDate = isSearchWithDate
		initCarMarkers(MAX_ALWAYS_ON_ZOOM_LEVEL, carMarkers, cars, googleMap, adapter)
		initCarMarkers(MIN_ALWAYS_ON_ZOOM_LEVEL, carMarkersWithPrice, cars, googleMap, adapter)
	}

	/**
	 * This only forgets the controller's references to markers. Nothing here calls remove on the
	 * map markers.
	 */
	fun clearMarkers() {
		carMarkers.clear()
		carMarkersWithPrice.clear()
		clearCurrentCarMarker()
		orderRequestMarker = null
	}

	fun showCarMarkers(
			hidePrevious: Boolean,
			googleMap: GoogleMap,
			markerCarMap: HashMap<String, OrderCar>,
			carMarkerMap: LongSparseArray<Marker>
	) {
		// Zoom 15 or more with a date search picks the price set, and anything else picks the
		// plain set.
		val markerToAdd: Map<OrderCar, Marker> = getMarkers(zoomLevel(googleMap))
		markerToAdd.forEach {
			val orderCar = it.key
			val marker = it.value
			marker.isVisible = true
			markerCarMap[marker.id] = orderCar
			carMarkerMap.put(orderCar.id, marker)
		}
		// The new set is shown before the old one is hidden. When both are the same set, hiding is
		// skipped so the markers just shown stay visible.
		if (hidePrevious && visibleMarker != markerToAdd) {
			hidePreviousCarMarkers()
		}
		visibleMarker = markerToAdd
	}

	/**
	 * Both copies of the car are restyled so the pick state stays right whichever set is visible.
	 */
	fun setMarkerPicked(orderCar: OrderCar, pick: Boolean) {
		val marker = carMarkers[orderCar]
		marker?.let { marker ->
			marker.setIcon(createCarMarkerIcon(orderCar, pick, MAX_ALWAYS_ON_ZOOM_LEVEL))
		}

		val carPriceMarker = carMarkersWithPrice[orderCar]
		carPriceMarker?.let { marker ->
			marker.setIcon(createCarMarkerIcon(orderCar, pick, MIN_ALWAYS_ON_ZOOM_LEVEL))
		}
	}

	/**
	 * This returns the marker when focus moves to it. It returns null when the marker already has
	 * focus, and then nothing changes.
	 */
	fun setMarkerFocused(orderCar: OrderCar, marker: Marker, googleMap: GoogleMap, adapter: HorizontalOrderPicksAdapter,
	                     markerCarMap: Map<String, OrderCar>): Marker? {
		if (currentFocusedMarker == null || currentFocusedMarker != marker) {
			setCurrentMarkerUnfocused(googleMap, adapter, markerCarMap)
			// The z-index of 1 draws the focused icon above other markers at 0. Unfocusing puts it
			// back to 0.
			marker.zIndex = 1f
			val pick = if (isSearchWithDate) adapter.isPicked(orderCar) else false
			val displayPrice = if (isSearchWithDate) orderCar.displayPrice else null
			val markerDrawable = createMarker(orderCar.isConnect, pick, true, displayPrice)
			marker.setIcon(markerDrawable)
			marker.setAnchor(0.5f, 0.5f)
			currentFocusedMarker = marker
			return marker
		} else {
			return null
		}
	}

	/**
	 * The icon is rebuilt for the current zoom, so it matches the set that is showing. If the
	 * marker id is missing from the map, focus is still cleared but the icon stays focused.
	 */
	fun setCurrentMarkerUnfocused(googleMap: GoogleMap, adapter: HorizontalOrderPicksAdapter,
	                              markerCarMap: Map<String, OrderCar>) {
		currentFocusedMarker?.let { marker ->
			marker.zIndex = 0f
			val orderCar: OrderCar? = markerCarMap[marker.id]
			orderCar?.let {
				val zoomLevel = zoomLevel(googleMap)
				marker.setIcon(createCarMarkerIcon(orderCar, adapter.isPicked(orderCar), zoomLevel))
				marker.setAnchor(0.5f, 0.5f)
			}
			currentFocusedMarker = null
		}
	}

	/**
	 * The walking circle is drawn here only when requestCurrentLocation is already true.
	 */
	fun setCurrentLocation(googleMap: GoogleMap, latitude: Double, longitude: Double) {
		val ll = LatLng(latitude, longitude)
		currentLocation = ll
		addCurrentLocationMarker(googleMap)
		// Default zoom level to 14f
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 14f))
	}

	fun clearCurrentCarMarker() {
		currentFocusedMarker = null
	}

	private fun initCarMarkers(
			zoomLevel: Int,
			markers: MutableMap<OrderCar, Marker>,
			cars: List<OrderCar>,
			map: GoogleMap,
			adapter: HorizontalOrderPicksAdapter
	) {
		cars.forEach { orderCar ->
			map.addMarker(createCarMarker(orderCar, adapter.isPicked(orderCar), zoomLevel))?.let {
				markers[orderCar] = it
			}
		}
	}

	private fun hidePreviousCarMarkers() {
		visibleMarker.forEach {
			it.value.isVisible = false
		}
	}

	/**
	 * Example: from 14 to 16, the previous level is 14 or less, so the price set is shown. From 15
	 * to 16, neither test holds, but both levels already select the price set.
	 */
	fun onZoomLevelChanged(googleMap: GoogleMap, markerCarMap: HashMap<String, OrderCar>,
	                       carMarkerMap: LongSparseArray<Marker>) {
		val currentZoomLevel = zoomLevel(googleMap)
		if (previousZoomLevel != currentZoomLevel) {
			// A swap is checked when the new level is up to 15 or the previous level was up to 14.
			// Zooming between deeper levels keeps whatever is shown.
			if (currentZoomLevel <= MIN_ALWAYS_ON_ZOOM_LEVEL || previousZoomLevel <= MAX_ALWAYS_ON_ZOOM_LEVEL) {
				showCarMarkers(true, googleMap, markerCarMap, carMarkerMap)
			}
			previousZoomLevel = currentZoomLevel
		}
	}

	/**
	 * Markers start hidden, and showCarMarkers reveals them.
	 */
	private fun createCarMarker(orderCar: OrderCar, pick: Boolean, zoomLevel: Int): MarkerOptions =
			MarkerOptions()
					.icon(createCarMarkerIcon(orderCar, pick, zoomLevel))
					.anchor(0.5f, 0.5f)
					.title(orderCar.displayPrice)
					.position(LatLng(orderCar.latitude, orderCar.longitude))
					.visible(false)

	/**
	 * At zoom 14 or below, or without a date search, the icon has no text.
	 */
	private fun createCarMarkerIcon(orderCar: OrderCar, pick: Boolean, zoomLevel: Int) = when {
		zoomLevel > MAX_ALWAYS_ON_ZOOM_LEVEL && isSearchWithDate ->
			createMarker(orderCar.isConnect, pick, false, orderCar.displayPrice)
		else ->
			createMarker(orderCar.isConnect, pick, false)
	}

	/**
	 * The Uber program style wins over the connected style, whatever the value of connected.
	 */
	private fun createMarker(
			connected: Boolean,
			checked: Boolean,
			focused: Boolean,
			text: String? = null): BitmapDescriptor {
		priceDrawable.setStyle(context, when {
			program == Program.UBER -> R.style.Widget_Cobalt_CarPriceMarker_Uber
			connected -> R.style.Widget_Cobalt_CarPriceMarker_Open
			else -> R.style.Widget_Cobalt_CarPriceMarker
		})
		priceDrawable.setChecked(checked)
		priceDrawable.setFocused(focused)
		priceDrawable.setText(text)
		val drawable = priceDrawable
		// The bitmap takes the drawable's intrinsic size after it is styled and given its text, so
		// its width can change with the price.
		val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		priceDrawable.draw(canvas)
		return BitmapDescriptorFactory.fromBitmap(bitmap)
	}

	/**
	 * This throws Resources.NotFoundException when the resource gives no drawable, and that
	 * reaches the caller of createWalkingDistanceRadiusTitle.
	 */
	private fun vectorDrawableToBitmap(resource: Int): Bitmap {
		val drawable = ResourcesCompat.getDrawable(context.resources, resource, null)
		if (drawable == null) {
			throw Resources.NotFoundException()
		} else {
			val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
			val canvas = Canvas(bitmap)
			drawable.setBounds(0, 0, canvas.width, canvas.height)
			drawable.draw(canvas)
			return bitmap
		}
	}

	/**
	 * The old circle and caption are removed first, so there is at most one walking radius at a
	 * time.
	 */
	private fun addWalkingDistanceRadius(map: GoogleMap, latLng: LatLng) {
		val pattern = arrayListOf<PatternItem>(Dash(15f), Gap(10f))
		walkingRadiusCircle?.remove()
		walkingRadiusTitle?.remove()
		walkingRadiusCircle = map.addCircle(CircleOptions()
				.center(latLng)
				.radius(PERIMETER_WALKING_DISTANCE_RADIUS_IN_METERS)
				.strokeWidth(context.resources.getDimension(R.dimen.stroke_200))
				.strokePattern(pattern)
				.strokeColor(ContextCompat.getColor(context, R.color.icon_accent)))

		// A flat caption at z-index -2 sits below the location pin at -1 and the car markers.
		walkingRadiusTitle = map.addMarker(MarkerOptions()
			.position(buildWalkingDistanceRadiusTitlePosition(latLng))
			.zIndex(-2f)
			.flat(true)
			.icon(createWalkingDistanceRadiusTitle(context))
		)
	}

	private fun createWalkingDistanceRadiusTitle(context: Context): BitmapDescriptor {
		val walkingDrawable = vectorDrawableToBitmap(R.drawable.ic_walking_distance)
		val spacingMedium = context.resources.getDimensionPixelSize(R.dimen.spacing_50)
		val title = context.getString(R.string.search_map_walking_distance_radius_title)

		val attributes = context.obtainStyledAttributes(R.style.Widget_Cobalt_MapMarker_WalkingRadius,
				R.styleable.WalkingRadiusMapMarker)
		// Indexes 0 and 1 are the first two attributes of WalkingRadiusMapMarker. A missing
		// attribute gives 0.
		val textSize = attributes.getDimension(0, 0f)
		val borderSize = attributes.getDimension(1, 0f)
		attributes.recycle()

		val drawPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
			this.textSize = textSize
			this.color = Color.WHITE
			this.style = Paint.Style.STROKE
			this.strokeWidth = borderSize
			this.strokeJoin = Paint.Join.ROUND
		}

		// The width covers the icon, then the text, plus half the stroke width for the outline.
		val farestPointText = walkingDrawable.width + borderSize / 2F + drawPaint.measureText(title)
		val w = (farestPointText).toInt()
		// The icon is drawn at y = spacing, so the equal space above and below centres it
		// vertically.
		val h = walkingDrawable.height + spacingMedium * 2
		val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
		val c = Canvas()
		c.setBitmap(bitmap)

		c.drawBitmap(walkingDrawable, 0f, spacingMedium.toFloat(), drawPaint)

		val textBounds = Rect()
		drawPaint.getTextBounds(title, 0, title.length, textBounds)
		// The baseline sits half the text height below the middle, so the glyphs centre on the
		// icon.
		val textY = h / 2F + textBounds.height() / 2

		// The first pass draws a white outline, and the bold accent fill drawn over it leaves a
		// halo that keeps the caption readable on the map.
		c.drawText(title, walkingDrawable.width.toFloat(), textY, drawPaint)

		drawPaint.style = Paint.Style.FILL
		drawPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
		drawPaint.color = ContextCompat.getColor(context, R.color.text_accent)
		c.drawText(title, walkingDrawable.width.toFloat(), textY, drawPaint)

		return BitmapDescriptorFactory.fromBitmap(bitmap)
	}

	/**
	 * For 1000 m the offset is 1 / 111.319 / 1000 × 1000 ≈ 0.00898°. The caption moves north to
	 * the top edge of the circle, and the longitude is unchanged.
	 */
	private fun buildWalkingDistanceRadiusTitlePosition(latLng: LatLng): LatLng {
		val kmPerDegree = 111.31949079327356    // km per degree of latitude
		val latOffset = (1 / kmPerDegree) / 1000 * PERIMETER_WALKING_DISTANCE_RADIUS_IN_METERS
		val newLat = latLng.latitude + latOffset
		return LatLng(newLat, latLng.longitude)
	}

	/**
	 * Nothing is drawn until setCurrentLocation has stored a location and requestCurrentLocation
	 * is true.
	 */
	fun addCurrentLocationMarker(googleMap: GoogleMap) {
		currentLocation?.let { currentLocation ->
			if (requestCurrentLocation)
				addWalkingDistanceRadius(googleMap, currentLocation)
		}
	}

	private fun createPositionMarker(latLng: LatLng) = MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_location))
			.zIndex(-1f)
			.position(latLng)

	fun addRequestPositionMarker(googleMap: GoogleMap, request: OrderRequest?) {
		// The old pin is removed even when this call draws nothing new.
		orderRequestMarker?.remove(); orderRequestMarker = null

		if (requestCurrentLocation)
			return

		// A null request or null position leaves only that removal.
		request?.position
				?.let {
					addWalkingDistanceRadius(googleMap, it)
					orderRequestMarker = googleMap.addMarker(createPositionMarker(it))
				}
	}

	/**
	 * The zoom is truncated, so 14.9 counts as 14 and keeps the plain set.
	 */
	private fun zoomLevel(map: GoogleMap): Int =
			map.cameraPosition.zoom.toInt()

	private fun getMarkers(level: Int): HashMap<OrderCar, Marker> =
			when {
				level > MAX_ALWAYS_ON_ZOOM_LEVEL && isSearchWithDate -> carMarkersWithPrice
				else -> carMarkers
			}

	companion object {
		/**
		 * Zoom level of the markers without price
		 */
		const val MAX_ALWAYS_ON_ZOOM_LEVEL = 14
		/**
		 * Zoom level of the markers with price (with date search)
		 */
		const val MIN_ALWAYS_ON_ZOOM_LEVEL = 15

		private const val PERIMETER_WALKING_DISTANCE_RADIUS_IN_METERS = 1000.0
	}

}
