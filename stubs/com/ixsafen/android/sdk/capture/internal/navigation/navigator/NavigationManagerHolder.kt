// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the holder of the navigation manager of the screen that hosts the navigation.
package com.ixsafen.android.sdk.capture.internal.navigation.navigator

interface NavigationManagerHolder
