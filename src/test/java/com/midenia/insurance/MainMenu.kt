package com.midenia.insurance

import android.content.ComponentName
import android.content.Intent
import android.os.Looper.getMainLooper
import com.android.vending.billing.InAppBillingService
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.DeepRiverApplication
import com.midenia.refactoring.data.menu.model.Action
import com.midenia.refactoring.presentation.main.activity.MainActivity
import com.midenia.refactoring.presentation.main.menu.MenuAdapter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the main screen (tutorial skipped) and taps drawer items as a user does. */
object MainMenu {

    /** The controller turns the device (recreate) as a configuration change does. */
    fun launch(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication() as DeepRiverApplication
        app.appModule.introInteractor.skipIntro()
        // Android binds the billing service declared in the manifest (the stand-in); Robolectric leaves it to the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName(app, InAppBillingService::class.java),
            Robolectric.setupService(InAppBillingService::class.java).onBind(null))
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { shadowOf(getMainLooper()).idle() }
    }

    fun open(main: MainActivity, action: Action) {
        val list = main.findViewById<RecyclerView>(R.id.drawer_list)
        val position = (list.adapter as MenuAdapter).data.indexOfFirst { it.action == action }
        list.scrollToPosition(position)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 10000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(getMainLooper()).idle()
    }

    fun current(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)
}
