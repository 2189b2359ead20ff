/*
 * Hosts any Fragment named by class in an Intent. create packs the class name, an optional theme,
 * layout and title, plus the caller's extras; onCreate applies the theme before super.onCreate,
 * sets the layout, builds the fragment through the fragment factory and gives it every intent
 * extra as arguments. The fragment is committed only on first creation. Up navigation either
 * rebuilds the parent task or returns to the parent, then always finishes.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.util.ThemeUtils
import kotlin.reflect.KClass

class FragmentHolderActivity : BaseActivity() {

    companion object {
        private const val EXTRA_FRAGMENT_CLASS_NAME = "FragmentHolderActivity.FRAGMENT_CLASSNAME"
        private const val EXTRA_THEME_RES_ID = "FragmentHolderActivity.THEME_RES_ID"
        private const val EXTRA_LAYOUT_RES_ID = "FragmentHolderActivity.LAYOUT_RES_ID"
        private const val EXTRA_TITLE = "FragmentHolderActivity.TITLE"

        fun create(
                context: Context,
                fragmentName: KClass<out Fragment>,
                @StyleRes themeResId: Int? = null,
                extra: Bundle? = null,
                @LayoutRes layoutResId: Int? = null,
                title: CharSequence? = null
        ): Intent {
            return Intent(context, FragmentHolderActivity::class.java).apply {
                putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentName.java.name)
                // A null theme or layout reads back in onCreate as the default: 0, meaning no
                // theme, or the toolbarless base layout.
                putExtra(EXTRA_THEME_RES_ID, themeResId)
                putExtra(EXTRA_LAYOUT_RES_ID, layoutResId)
                putExtra(EXTRA_TITLE, title)
                // Caller extras share one bundle with the holder's own keys, and that whole bundle
                // later becomes the fragment's arguments.
                extra?.let { putExtras(it) }
            }
        }

        /**
         * The router's form of [create]: the fragment class, the theme and the fragment's
         * arguments.
         */
        fun create(
                context: Context,
                klass: KClass<out Fragment>,
                @StyleRes themeId: Int? = null,
                args: Bundle? = null
        ): Intent = create(context = context, fragmentName = klass, themeResId = themeId, extra = args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A theme id of 0 is skipped; the theme is set before super.onCreate and setContentView so
        // views inflate with it.
        intent.getIntExtra(EXTRA_THEME_RES_ID, 0).takeIf { it != 0 }?.let { themeId -> setTheme(themeId) }
        ThemeUtils.ensureRuntimeTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(intent.getIntExtra(EXTRA_LAYOUT_RES_ID, R.layout.activity_base_toolbarless))
        // Built on every creation, but committed below only when there is no saved state; after
        // recreation the fragment manager restores its own fragment. The class name must be
        // present, or the non-null assertion throws.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME)!!
        )
        fragment.arguments = intent.extras
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        }
        val title = intent.getCharSequenceExtra(EXTRA_TITLE)
        // The title is changed only when one was passed.
        if (title != null) {
            setTitle(title)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val upIntent = NavUtils.getParentActivityIntent(this)
                // Rebuilds the parent task when this screen was opened from another app; otherwise
                // it returns to the parent, clearing the screens above it.
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .also(::onCreateSupportNavigateUpTaskStack)
                            .also(::onPrepareSupportNavigateUpTaskStack)
                            .startActivities()
                } else if (upIntent != null) {
                    // CLEAR_TOP removes the screens above the parent if it is already in the task.
                    upIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(upIntent)
                }
                // Finishes in every branch, including when no parent intent is declared.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
