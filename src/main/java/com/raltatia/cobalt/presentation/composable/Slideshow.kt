/*
 * Shows a 16:9 photo slideshow. The public overloads turn a SlideShowItem and its optional actions
 * into a photo list and a click callback. They then show either a placeholder drawable, when there
 * are no photos, or a private horizontal pager. The pager shows one cropped async image per page
 * and overlays a loader while that image loads. For more than one photo it also draws a bottom
 * gradient with a page indicator that reads the same pager state.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.SlideshowActions
import com.raltatia.cobalt.model.SlideShowItem
import com.raltatia.cobalt.presentation.composable.internal.HorizontalPagerIndicator
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.noRippleClickable

@Composable
internal fun Slideshow(
    modifier: Modifier = Modifier,
    item: SlideShowItem,
    actions: SlideshowActions? = null
) {
    Slideshow(
        modifier = modifier,
        photos = item.photos
    ) {
        // With no actions the callback still exists and returns ActionType.Default, so taps on
        // photos are handled either way.
        actions?.onCarPhotosClick(it) ?: ActionType.Default
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("MagicNumber")
internal fun Slideshow(
    modifier: Modifier = Modifier,
    photos: List<SlideShowItem.Photo>?,
    onPhotoClick: ((index: Int) -> ActionType)? = null
) {
    Box(
        modifier = Modifier.aspectRatio(ratio = 16f / 9f).then(modifier),
    ) {
        // Both a null list and an empty list fall through to the centred placeholder image.
        if (!photos.isNullOrEmpty()) {
            Slideshow(photos, onPhotoClick)
        } else {
            Image(
                painter = painterResource(id = R.drawable.placeholder_car),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("MagicNumber")
private fun Slideshow(
    photos: List<SlideShowItem.Photo>,
    onPhotoClick: ((index: Int) -> ActionType)?
) {
    // The page count is a lambda read from photos, so page indexes run from 0 to size minus 1 and
    // the lookup below stays within the list.
    val state = rememberPagerState(pageCount = { photos.size })
    Box {
        HorizontalPager(state = state) { pageNumber ->
            // Loading state of the image shown on this page.
            val loadingState = remember {
                // Each page remembers its own state, starting at Empty until the image request
                // reports progress.
                mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty)
            }
            // Keyed on loadingState, this keeps the same callback instance across recompositions
            // of the page.
            val onState = remember(loadingState) {
                { state: AsyncImagePainter.State -> loadingState.value = state }
            }

            AsyncImage(
                model = photos[pageNumber].thumbLargeUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .noRippleClickable {
                        // This passes the index of the tapped page, not state.currentPage. The
                        // returned ActionType is not used here.
                        onPhotoClick?.invoke(pageNumber)
                    },
                onState = onState,
                contentScale = ContentScale.Crop
            )

            // Show a loader while the image is loading.
            if (loadingState.value is AsyncImagePainter.State.Loading) {
                // The loader is drawn over the image only during Loading; Empty, Success and Error
                // show nothing extra.
                Loader()
            }
        }

        // add a black gradient if there is more than 1 page
        if (photos.size > 1) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color(0x44000000)
                            )
                        )
                    )
            ) {
                // Reading state.currentPage makes the indicator recompose as the user swipes.
                HorizontalPagerIndicator(
                    modifier = Modifier.align(Alignment.Center)
                        .padding(Dimens.Spacing.SIZE_100),
                    page = state.currentPage,
                    pageCount = state.pageCount,
                    fillSecondary = CobaltTheme.colors.fillSecondary,
                    fillSubdued = CobaltTheme.colors.fillSubdued
                )
            }
        }
    }
}
