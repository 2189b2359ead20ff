/*
 * Reads login and search data that another app exposes through a content provider at a fixed URI.
 * Only the first row of the result is used. The user fields and the optional search parameters are
 * read from that row by two Cursor extensions and combined into AppSwitchImportedData. When the
 * provider gives no cursor or an empty one, the result is null.
 */
package com.syvafen.android.data.repository

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import com.syvafen.android.data.model.onboarding.AppSwitchImportedData
import com.syvafen.android.data.model.onboarding.AppSwitchSearchParams
import com.syvafen.android.data.model.onboarding.AppSwitchUser
import com.raltatia.timber.Timber

class AppSwitchImportedDataRepository {
    companion object {

        fun readAppSwitchImportedData(contentResolver: ContentResolver): AppSwitchImportedData? {
            val uri = Uri.parse("content://com.raltatia.login.provider/user")
            // query returns null when the provider cannot be resolved, and the safe call turns
            // that into a null result. use closes the cursor on every path.
            return contentResolver.query(uri, null, null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Debug logging prints the imported user and search parameters.
                        val user = cursor.getUser()
                        Timber.d("user: $user")
                        val searchParams = cursor.getSearchParam()
                        Timber.d("searchParams: $searchParams")
                        AppSwitchImportedData(user, searchParams)
                    } else null
                }
        }

        private fun Cursor.getUser(): AppSwitchUser {
            val userIdIndex = getColumnIndex("user_id")
            val firstNameIndex = getColumnIndex("first_name")
            val providersIndex = getColumnIndex("providers")
            val hasCarsIndex = getColumnIndex("has_cars")

            val userId = getString(userIdIndex)
            val firstName = getString(firstNameIndex)
            val providers = getString(providersIndex)
            // toBoolean is true only for the text true, in any letter case, so values such as 1 or
            // yes give false.
            val hasCars = getString(hasCarsIndex).toBoolean()

            // A value such as a,b becomes [a, b]. An empty string gives a one-element list holding
            // an empty string.
            val providersList = providers.split(",")

            return AppSwitchUser(userId, firstName, hasCars, providersList)
        }

        private fun Cursor.getSearchParam(): AppSwitchSearchParams? {
            val startDateIndex = getColumnIndex("start_date")
            val startTimeIndex = getColumnIndex("start_time")
            val endDateIndex = getColumnIndex("end_date")
            val endTimeIndex = getColumnIndex("end_time")
            val addressIndex = getColumnIndex("address")
            val latitudeIndex = getColumnIndex("latitude")
            val longitudeIndex = getColumnIndex("longitude")

            val startDate = getString(startDateIndex)
            val startTime = getString(startTimeIndex)
            val endDate = getString(endDateIndex)
            val endTime = getString(endTimeIndex)
            val address = getString(addressIndex)
            // Latitude and longitude are read as doubles even when the other search fields are
            // absent.
            val lat = getDouble(latitudeIndex)
            val lon = getDouble(longitudeIndex)

            // Only the start date decides whether search parameters exist, so the other date, time
            // and address values can still be null inside the returned object.
            if (startDate != null) {
                return AppSwitchSearchParams(
                    startDate,
                    startTime,
                    endDate,
                    endTime,
                    address,
                    lat,
                    lon
                )
            }
            return null
        }
    }
}
