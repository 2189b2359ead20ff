package com.syvafen.android.presentation.rental.agreement.common.photo.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import com.raltatia.cobalt.presentation.theme.Dimens
import com.zalnorex.voiturelib.R
import java.io.File

/**
 * A photo tile that opens the photo when tapped. Without a file (none taken yet), or while the
 * file can't be read, the car placeholder shows.
 */
@Composable
fun Picture(
    modifier: Modifier = Modifier,
    picture: File?,
    onClick: () -> Unit,
) {
    // Coil paints the placeholder drawable whatever its kind (a shape drawable included).
    val placeholder = rememberAsyncImagePainter(ContextCompat.getDrawable(LocalContext.current, R.drawable.placeholder_car))
    Image(
        painter = if (picture == null) {
            placeholder
        } else {
            rememberAsyncImagePainter(model = picture, placeholder = placeholder, error = placeholder)
        },
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .requiredSize(Dimens.Grid.SIZE_800, Dimens.Grid.SIZE_600)
            .clip(RoundedCornerShape(Dimens.CORNER_RADIUS_100))
            .clickable(onClick = onClick),
    )
}
