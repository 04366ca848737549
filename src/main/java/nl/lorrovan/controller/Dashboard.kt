/*
 * Runs the app's main full-screen screen, with toolbar, bottom navigation and push setup. onCreate
 * first fetches Avg conditions and shows a dialog for the ones not yet checked. It shows the
 * settings dialog once for users who have not seen it, subscribes to the "all" topic and registers
 * the push token. It then sets the shared navController, which drives the bottom navigation and
 * back handling and must be assigned before onBackPressed runs.
 */
package nl.lorrovan.controller

import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import nl.lorrovan.R
import nl.lorrovan.helper.LocalSharedPreferenceHelper
import nl.lorrovan.helper.navController
import nl.lorrovan.helper.showSettingsDialog
import nl.alverex.api.ApiHelper
import nl.alverex.controller.AvgHelper
import nl.alverex.model.Avg
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DeviceProfileHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper

class Dashboard : ApplicationActivity(), NavController.OnDestinationChangedListener {

    /**
     * Up navigation goes through the main_fragment NavHostFragment; the !! throws if that fragment
     * is missing from the layout.
     */
    override fun onSupportNavigateUp() = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.main_fragment)!!).navigateUp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and fullscreen flags are set before setContentView, because
        // requestWindowFeature fails once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard)
        showAvgDialog()

        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        // The !! assumes a stored user exists when this screen opens.
        if (!LocalSharedPreferenceHelper.user!!.hasSeenSettingsScreen)
            showDialogAndAppendNewId()

        FirebaseMessaging.getInstance().subscribeToTopic("all")
        // The token is fetched asynchronously; a failed task or a null token sends nothing and
        // raises no error.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful) task.result?.token?.let { DeviceProfileHelper.appendPushToken(it) {} }
                })


        // This assignment must happen here, because onBackPressed dereferences navController with
        // !!.
        navController = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.main_fragment)!!)
        navController?.addOnDestinationChangedListener(this)
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottom_navigation), navController!!)

    }

    private fun showDialogAndAppendNewId(){
        // The user id is appended only from the dialog's callback, after the settings dialog has
        // been handled.
        showSettingsDialog {
            DeviceProfileHelper.appendUserId(LocalSharedPreferenceHelper.user!!._id){}
        }
    }

    override fun onBackPressed() {
        // popBackStack returns false when there is no destination left to pop, so only then does
        // the default back behaviour run.
        if (!navController!!.popBackStack())
            super.onBackPressed()
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {

    }

    /**
     * Returning false leaves every menu selection unconsumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem) = false

    private fun showAvgDialog() {
        ApiHelper.getAvgConditions {
            // Keeps only the items whose id hasChecked reports as unchecked; for example, with
            // three items and two already checked, the dialog lists one.
            if (it?.data != null && !it.data!!.dataItems.isEmpty()) {
                val availableAvg = ArrayList<Avg>()
                for (avg in it.data!!.dataItems) {
                    if (!SharedPreferenceHelper.hasChecked(avg.id)) { availableAvg.add(avg) }

                }
                if (availableAvg.size > 0) {
                    AvgHelper.showAvgDialog(availableAvg) {  }
                }
            }
        }
    }
}
