/*
 * Parcelable command tagged with the CommandType kind that classifies it.
 */
package com.raltatia.cobalt.model.command

import android.os.Parcelable

interface Command<T : CommandType> : Parcelable
