// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the screens the document selection host navigates to.
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host

import com.ixsafen.android.sdk.capture.internal.navigation.Screen

object DocumentSelectionScreen : Screen

/** The country picker; its result comes back under [resultKey]. */
data class CountrySelectionScreen(val resultKey: String) : Screen
