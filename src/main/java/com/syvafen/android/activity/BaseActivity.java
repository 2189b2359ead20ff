/*
 * Base for the app's activities: it fixes the locale of the base context, applies the runtime
 * theme before creation, binds views and sets up the toolbar whenever a layout is set, and handles
 * the Up button. Subclasses get an action bar by calling setContentView with a layout that holds a
 * toolbar, and can override onActionBarReady to change its setup.
 */
package com.syvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.syvafen.android.domain.common.LocaleWorkaroundUtils;
import com.syvafen.android.util.ThemeUtils;
import com.zalnorex.voiturelib.R;

/**
 * Base implementation of {@link AppCompatActivity} which support action bar binding
 * thanks to {@link ButterKnife} framework.
 */
public abstract class BaseActivity extends AppCompatActivity {
  @Override
  protected void attachBaseContext(Context newBase) {
    // Wrapping happens in attachBaseContext so resources loaded later use the fixed context.
    super.attachBaseContext(LocaleWorkaroundUtils.fixContext(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the theme is in place before any view is inflated.
    ThemeUtils.ensureRuntimeTheme(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Binding here covers every subclass that calls setContentView.
    ButterKnife.bind(this);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    // Layouts without the toolbar id get no action bar setup, and onActionBarReady is not called.
    if (toolbar != null) {
      setSupportActionBar(toolbar);

      ActionBar actionBar = getSupportActionBar();
      if (actionBar == null) {
        return;
      }
      onActionBarReady(actionBar);
    }
  }

  /**
   * The default shows the Up arrow; subclasses may override it.
   */
  protected void onActionBarReady(ActionBar actionBar) {
    actionBar.setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // With no parent declared, the activity just finishes.
        if (upIntent != null) {
          // If the parent is not in this task, a back stack is built for it; otherwise CLEAR_TOP
          // returns to the existing parent instance.
          if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this)
              .addNextIntentWithParentStack(upIntent)
              .startActivities();
            finish();
          } else {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
          }
        }
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Replaces whatever is in content_frame; commit throws if it is called after the state has been
   * saved.
   */
  public void setFragment(Fragment fragment, String tag) {
    getSupportFragmentManager()
        .beginTransaction()
        .replace(com.syvafen.android.R.id.content_frame, fragment, tag)
        .commit();
  }
}
