/*
 * Pre-fetches a set of URLs through an HTTP client built with cache support, so that their
 * responses are stored in the HTTP cache, then sends a local broadcast once every link has been
 * fetched. schedule packs the source, referrers, required links, optional links and siblings into
 * WorkManager input data and enqueues them as unique work keyed by the source. doWork unpacks
 * those values, builds the client and a Retrofit service, and fetches each link in order. After
 * each successful fetch it re-requests the link from the cache only, to log whether the cache now
 * answers. A single failed fetch makes the whole run retry, and the retry starts again from the
 * first link.
 */
package com.syvafen.android.system.worker

import android.content.Context
import android.content.Intent
import androidx.lifecycle.asFlow
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.syvafen.android.data.network.SyvafenHttpClientBuilder
import com.syvafen.android.data.network.LinkInterceptor.Link
import com.raltatia.timber.Timber
import kotlinx.coroutines.flow.Flow
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

class LinkCacheWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
  
  override suspend fun doWork(): Result {
    // runAttemptCount counts earlier attempts and starts at 0, so attempts 0 to 3 run and the
    // fifth attempt gives up.
    if (runAttemptCount > 3) {
      Timber.w("Cache attempt failed, max attempts reached $runAttemptCount")
      return Result.failure()
    }
    val links = inputData.getStringArray(ARG_LINKS)?.toMutableList().orEmpty()
    val optionalLinks = inputData.getStringArray(ARG_OPTIONAL_LINKS)?.toMutableList().orEmpty()
    val cacheableLinks = arrayListOf<Link>()
    // Required links get false as the second Link argument and optional links get true, but both
    // kinds are fetched the same way below.
    cacheableLinks.addAll(links.map { Link(it, false) })
    cacheableLinks.addAll(optionalLinks.map { Link(it, true) })
    
    // This check runs before the source is appended, so a job that has only a source fails instead
    // of fetching it.
    if (cacheableLinks.isEmpty()) {
      return Result.failure()
    } else {
      val siblings = inputData.getStringArray(ARG_SIBLINGS)?.toList()
      // A job scheduled without a source throws here.
      val source = inputData.getString(ARG_SOURCE)!!
      Timber.i("Caching $source's links…")
      // The source page is fetched last, after all listed links.
      cacheableLinks.add(Link(source, true))
      val referrers = inputData.getStringArray(ARG_REFERRERS)?.toMutableList()
      if (referrers != null) {
        // The source is added to the referrers at most once, even when the caller already included
        // it.
        if (!referrers.contains(source)) {
          referrers.add(source)
        }
        val httpClient = SyvafenHttpClientBuilder()
          .withApiSignatureSupport()
          .withTimeoutLogSupport()
          .withUserAuthSupport(context)
          .withCacheSupport(context)
          .withLinksSupport(context, referrers, siblings)
          .withDebugSupport(false)
          .build()
        // Retrofit requires a base URL, but every call passes an absolute @Url, so this value is
        // never requested.
        val linkService = Retrofit.Builder()
          .client(httpClient)
          .baseUrl("http://fake.com")
          .build()
          .create(LinkService::class.java)
        for (link: Link in cacheableLinks) {
          Timber.v("\t$link")
          try {
            val response = linkService.get(link.url).execute()
            if (response.isSuccessful) {
              response.body()?.string() // read body to force caching
              logCachedLink(source, referrers, siblings, response, link)
              checkCache(link, httpClient)
            } else {
              // A non-2xx response is turned into an exception so the catch below treats it like
              // an I/O error.
              throw HttpException(response)
            }
          } catch (e: Exception) {
            Timber.w("\t$link ${e.javaClass.simpleName} ${e.message}")
            // Any failure stops the loop, skipping the remaining links, optional ones included,
            // and the next attempt fetches every link again.
            return Result.retry()
          }
        }
        // signal that the set of links has been cached
        val localIntent = Intent(ACTION_LINK_CACHE_READY)
        // Sent only after every link, including the source, has been fetched successfully.
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
        return Result.success()
      } else {
        return Result.failure()
      }
    }
  }
  
  /**
   * Every response header is added as its own property; for a repeated header name, OkHttp's
   * headers[name] keeps only the last value.
   */
  private fun logCachedLink(source: String, referrers: MutableList<String>, siblings: List<String>?, response: Response<ResponseBody>, link: Link) {
    val properties = mutableMapOf(
      "link.source" to source,
      "link.referrers" to referrers,
      "link.siblings" to siblings,
    )
    response.headers().let { headers ->
      headers.names().forEach { name ->
        properties["link.headers[$name]"] = headers[name]
      }
    }
    Timber.i("Cached link $link", properties)
  }
  
  /**
   * With FORCE_CACHE, OkHttp answers a missing cache entry with a 504 instead of using the
   * network, so a link that did not get cached is only logged as a warning. An exception thrown
   * here still reaches the caller's catch and causes a retry.
   */
  private fun checkCache(link: Link, httpClient: OkHttpClient) {
    val call = httpClient.newCall(
      Request.Builder()
        .cacheControl(CacheControl.FORCE_CACHE)
        .url(link.url)
        .build()
    )
    call.execute().use { response ->
      if (!response.isSuccessful) {
        Timber.w("Caching fails for $link")
      } else {
        Timber.i("Caching success for $link")
      }
    }
  }
  
  /**
   * no-cache makes OkHttp revalidate with the server instead of serving a stored copy, so each
   * fetch writes a fresh response into the cache.
   */
  private interface LinkService {
    @GET
    @Headers("Cache-Control: no-cache")
    fun get(@Url url: String): Call<ResponseBody>
  }
  
  companion object {
    
    private const val TAG = "LinkCacheWorker"
    private const val ARG_SOURCE = "LinkCacheWorker.SOURCE"
    private const val ARG_REFERRERS = "LinkCacheWorker.REFERRERS"
    private const val ARG_LINKS = "LinkCacheWorker.LINKS"
    private const val ARG_OPTIONAL_LINKS = "LinkCacheWorker.OPTIONAL_LINKS"
    private const val ARG_SIBLINGS = "LinkCacheWorker.SIBLINGS"
    private const val ACTION_LINK_CACHE_READY = "LinkCacheWorker.ACTION_LINK_CACHE_READY"
    
    /**
     * REPLACE cancels any pending or running job for the same source, and pruneWork first removes
     * finished work records. The request is returned so the caller can follow it by id.
     */
    fun schedule(context: Context, source: String, referrers: ArrayList<String>, links: ArrayList<String>, optionalLinks: ArrayList<String>, siblings: ArrayList<String>): OneTimeWorkRequest {
      Timber.i("Scheduling caching $source's links")
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
      val data = workDataOf(
        ARG_SOURCE to source,
        ARG_REFERRERS to referrers.toTypedArray(),
        ARG_LINKS to links.toTypedArray(),
        ARG_OPTIONAL_LINKS to optionalLinks.toTypedArray(),
        ARG_SIBLINGS to siblings.toTypedArray(),
      )
      val linkCacheJob = OneTimeWorkRequestBuilder<LinkCacheWorker>()
        .setInputData(data)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .setConstraints(constraints)
        .addTag(TAG)
        .build()
      WorkManager.getInstance(context).apply {
        pruneWork()
        enqueueUniqueWork(source, ExistingWorkPolicy.REPLACE, linkCacheJob)
      }
      return linkCacheJob
    }
    
    /**
     * The tag query returns the jobs of every source together, not just one source's job.
     */
    fun workInfosAsFlow(context: Context): Flow<List<WorkInfo>> {
      return WorkManager.getInstance(context)
        .getWorkInfosLiveData(WorkQuery.Builder.fromTags(listOf(TAG)).build())
        .asFlow()
    }
    
  }
  
}
