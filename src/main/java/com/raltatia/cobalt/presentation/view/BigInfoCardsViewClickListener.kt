package com.raltatia.cobalt.presentation.view

/**
 * Callback definition to handle click interactions on a [BigInfoCardView].
 */
interface BigInfoCardsViewClickListener {

}
