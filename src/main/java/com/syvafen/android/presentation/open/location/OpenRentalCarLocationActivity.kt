/*
 * Resolves a rental id from the launch intent and shows a fragment built for that id inside the
 * shared base layout, closing the screen when no id can be found. The id comes from an extra set
 * by create or, failing that, from the second segment of the intent's URI path. The options menu
 * adds a help item that opens the customer support screen. The action bar subtitle shows the id
 * only when it arrived as an extra.
 */
package com.syvafen.android.presentation.open.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import com.syvafen.android.R
import com.syvafen.android.activity.BaseActivity
import com.syvafen.android.presentation.support.CustomerSupportActivity
import com.syvafen.android.util.LogUtil

public class OpenRentalCarLocationActivity : BaseActivity() {

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_base)

    val intent = getIntent()
    val rentalId = getRentalId(intent)
    if (rentalId != null) {
      // The tag lookup keeps a fragment restored after recreation from being added a second time.
      if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
        val fragment = OpenRentalCarLocationFragment.create(rentalId)
        setFragment(fragment, FRAGMENT_TAG)
      }
    } else {
      finish()
    }
  }

  public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.activity_open_rental_car_location, menu)
    return super.onCreateOptionsMenu(menu)
  }

  public override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    val id = item?.itemId
    if (id == R.id.action_help) {
      showHelp()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  private fun getRentalId(intent: Intent): Long? {
    // -1 marks a missing extra, so a real id of -1 would also fall through to URI parsing.
    var rentalId = intent.getLongExtra(RENTAL_ID, -1)
    if (rentalId == -1L) {
      // No extra given: try to parse the rental id from the uri path
      val uri = intent.data
      if (uri == null) {
        Log.w(TAG, "No uri found")
        return null
      }
      // Index 1 is the second path segment; for a path /rentals/42 this yields "42", while a
      // shorter path yields null.
      val rentalIdSegment = uri.pathSegments.getOrNull(1)
      // The digits-only check rejects signs and letters before parsing.
      if (rentalIdSegment != null && TextUtils.isDigitsOnly(rentalIdSegment)) {
        rentalId = java.lang.Long.parseLong(rentalIdSegment)
      } else {
        Log.w(TAG, "Can't parse rentalIdSegment: " + rentalIdSegment)
        finish()
        return null
      }
    }
    return rentalId
  }

  protected override fun onActionBarReady(actionBar: ActionBar) {
    super.onActionBarReady(actionBar)
    // Only the extra is read here, so an id parsed from the URI leaves the subtitle unset.
    val rentalId = intent.getLongExtra(RENTAL_ID, -1)
    if (rentalId == -1L) {
      return
    }
    // For id 42 the subtitle reads "#42".
    actionBar.subtitle = "#" + rentalId
  }

  private fun showHelp() {
    val i = Intent(this, CustomerSupportActivity::class.java)
    startActivity(i)
  }

  companion object {
    private val TAG = LogUtil.makeLogTag(OpenRentalCarLocationActivity::class.java)
    private const val RENTAL_ID = "OpenRentalCarLocationActivity.RENTAL_ID"
    private const val FRAGMENT_TAG = "OpenRentalCarLocationActivity"

    /**
     * Builds an explicit intent carrying the id under the same extra key that onCreate and
     * onActionBarReady read.
     */
    public fun create(context: Context, rentalId: Long): Intent {
      val intent = Intent(context, OpenRentalCarLocationActivity::class.java)
      intent.putExtra(RENTAL_ID, rentalId)
      return intent
    }
  }
}
