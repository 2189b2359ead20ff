/*
 * Keeps captured events in a local Room table and sends payloads to a remote endpoint over
 * Retrofit. The constructor builds the HTTP client, the JSON converter, the Retrofit service and
 * the database once. All of them are reused by every call. insert adds rows and getNextBatchEvents
 * returns the oldest ones. Once those exact rows are passed to deleteAll, the next batch read
 * moves on to newer events. post is independent of the database and only attaches the fixed
 * headers.
 */
package com.raltatia.captur.repository

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.raltatia.captur.data.model.CapturEvent
import com.raltatia.captur.data.model.CapturPayload
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * apiKey is held for every post call, while context and baseUrl are used only during construction.
 */
internal class CapturRepository(
    context: Context,
    baseUrl: String,
    private val apiKey: String,
) {

    private val db: RoomDatabase
    private val capturDao: CapturDao
    private val service: CapturService

    init {
        val client = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

        val gson = GsonBuilder()
            .registerTypeAdapterFactory(CapturDateTypeAdapterFactory())
            .create()

        // Requests and responses go through Gson configured with the custom date adapter factory.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .baseUrl(baseUrl)
            .build()
        service = retrofit.create(CapturService::class.java)

        // Room forbids queries on the main thread by default, so the three DAO-backed methods
        // below must be called from a background thread.
        db = Room.databaseBuilder(context, CapturDatabase::class.java, "captur.db").build()
        // The builder returns a CapturDatabase, but the field is typed RoomDatabase, so the cast
        // is needed to reach the DAO.
        capturDao = (db as CapturDatabase).capturDao()
    }

    fun insert(event: CapturEvent) = capturDao.insert(event)

    fun getNextBatchEvents(): List<CapturEvent> = capturDao.getNextBatchEvents()

    fun deleteAll(events: List<CapturEvent>) = capturDao.deleteAll(events)

    /**
     * The API key goes in header "t" and a fixed version "1.0" goes in header "v".
     */
    suspend fun post(payload: CapturPayload) = service.post(apiKey, "1.0", payload)

    companion object

    @Dao
    internal interface CapturDao {
        /**
         * Inserting an event whose primary key already exists overwrites that row instead of
         * failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insert(captureEvent: CapturEvent)

        /**
         * Returns oldest-first by timestamp, capped at the batch size constant; an empty table
         * gives an empty list.
         */
        @Query("SELECT * FROM events ORDER BY timestamp ASC LIMIT ${Constants.MAX_BATCH_SIZE}")
        fun getNextBatchEvents(): List<CapturEvent>

        /**
         * Rows are matched by primary key; events with no matching row are ignored.
         */
        @Delete
        fun deleteAll(events: List<CapturEvent>)
    }

    @Database(entities = [CapturEvent::class], version = 1)
    @TypeConverters(CapturTypeConverter::class)
    internal abstract class CapturDatabase : RoomDatabase() {
        abstract fun capturDao(): CapturDao
    }

    private interface CapturService {
        /**
         * The leading slash makes Retrofit resolve against the host root, so a base URL ending in
         * api/ still posts to /in.
         */
        @POST("/in")
        suspend fun post(
            @Header("t") apiKey: String,
            @Header("v") version: String,
            @Body capturPayload: CapturPayload,
        )
    }
}
