package com.raltatia.captur.repository

internal object Constants {
    /** The most events one post to the Captur API carries. */
    const val MAX_BATCH_SIZE = 100
}
