/*
 * Checks CapturRepository end to end, with a MockWebServer for the API and Robolectric's
 * application context for storage: insert, batch read, POST and delete. Storage calls run on a
 * single-thread executor and are awaited with get(), so each step sees the previous step's writes.
 * The post is a suspend call run with runBlocking.
 */
package com.raltatia.captur.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.raltatia.captur.data.model.CapturEvent
import com.raltatia.captur.data.model.CapturPayload
import java.util.Date
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Captur's queue: events are stored, read back oldest first in batches of at most
 * MAX_BATCH_SIZE, posted to the Captur API and deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CapturRepositoryTest {

    private val server = MockWebServer()
    /**
     * One thread, so inserts, reads and deletes run in the order they were submitted.
     */
    private val io = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() {
        server.shutdown()
        io.shutdown()
    }

    // Room refuses queries on the main thread, which the test runs on.
    private fun <T> onIo(block: () -> T): T = io.submit<T> { block() }.get()

    @Test
    fun eventsAreStoredReadOldestFirstInBatchesPostedAndDeleted() {
        val repository = CapturRepository(ApplicationProvider.getApplicationContext(), server.url("/").toString(), "key-1")
        val base = 1_700_000_000_000L
        // One more event than a batch holds. Event i is dated i seconds before base, so the
        // highest index is the oldest.
        val events = (0 until Constants.MAX_BATCH_SIZE + 1).map { i ->
            CapturEvent("view-$i", mutableMapOf("screen" to "s$i"), Date(base - i * 1000L))
        }
        onIo { events.forEach { repository.insert(it) } }

        val batch = onIo { repository.getNextBatchEvents() }
        assertEquals(Constants.MAX_BATCH_SIZE, batch.size)
        // Oldest first means view-MAX_BATCH_SIZE leads the batch. Its name comes back in
        // attributes next to the stored "screen" entry.
        assertEquals("view-${Constants.MAX_BATCH_SIZE}", batch.first().attributes!!["name"])
        assertEquals("s${Constants.MAX_BATCH_SIZE}", batch.first().attributes!!["screen"])

        server.enqueue(MockResponse().setResponseCode(200))
        runBlocking { repository.post(CapturPayload(batch, mapOf("device" to mapOf("make" to "x")), "anon-1", Date(base))) }
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The repository posts to "/in" under the base URL it was given, with the key in the t
        // header and "1.0" in v.
        assertEquals("/in", request.path)
        assertEquals("key-1", request.getHeader("t"))
        assertEquals("1.0", request.getHeader("v"))
        val body = request.body.readUtf8()
        assertTrue(body.contains("\"anonymous_id\":\"anon-1\""))
        // view-1 is the newest event in the batch; view-0, the newest of all, did not fit.
        assertTrue(body.contains("\"name\":\"view-1\""))

        onIo { repository.deleteAll(batch) }
        val rest = onIo { repository.getNextBatchEvents() }
        // Deleting the batch leaves only the event that did not fit.
        assertEquals(listOf("view-0"), rest.map { it.attributes!!["name"] })
    }
}
