package com.syvafen.android.presentation.survey.owner

import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.R
import com.syvafen.android.config.Env
import com.syvafen.android.data.network.EndpointManager
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J20, the owner survey: the owner picks a score (the button waits for one), goes on to the
 * feedback, writes it and sends; the score and the text are posted for the survey.
 */
// DRApplication does not compile yet: the tests run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class OwnerSurveyTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        Env.init(context)
        Env.setTunnel(server.url("/").toString())
        EndpointManager.initEndpoint(context)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun `a score and a feedback are posted as the survey's answer`() {
        server.enqueue(MockResponse().setResponseCode(204))
        val next = context.getString(R.string.owner_nps_score_button_title)
        val send = context.getString(R.string.owner_nps_feedback_button_title)

        ActivityScenario.launch<OwnerSurveyActivity>(OwnerSurveyActivity.create(context, 5)).use {
            composeRule.onNodeWithText(next).assertIsNotEnabled()
            composeRule.onNodeWithText("9").performScrollTo().performClick()
            composeRule.onNodeWithText(next).assertIsEnabled().performClick()
            composeRule.waitForIdle()
            composeRule.onNode(hasSetTextAction()).performTextInput("Friendly drivers")
            composeRule.onNodeWithText(send).performClick()

            val request = server.takeRequest(10, TimeUnit.SECONDS)
            assertNotNull(request)
            assertEquals("/api/v1/owner_surveys/5/answer", request!!.path)
            val body = URLDecoder.decode(request.body.readUtf8(), "UTF-8")
            assertTrue(body, body.contains("score=9"))
            assertTrue(body, body.contains("feedback_text=Friendly drivers"))
        }
    }
}
