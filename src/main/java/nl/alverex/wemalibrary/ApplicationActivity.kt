/*
 * Provides a base activity that points globalContext at whichever activity was created or resumed
 * last, so helpers using globalContext act on the current screen. Subclasses hand it their toolbar
 * and can fade a view as a scroll view scrolls. Up is handled by finishing the activity. Several
 * runtime permissions can be requested at once through Dexter, with a single granted-or-not
 * callback.
 */
package nl.alverex.wemalibrary

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

open class ApplicationActivity : AppCompatActivity(){

    /**
     * Holds the toolbar passed to setupToolbar and stays null until that is called.
     */
    var customToolbar : Toolbar? = null
    var currentTab : Int = 0

    fun setTitle(title : String){

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globalContext = this
        // Runs after globalContext is assigned, so any use of globalContext inside it sees this
        // activity.
        DialogHelper.createProgressDialog()
    }


   /**
    * Replaces any scroll listener already set on scrollView, since setOnScrollChangeListener holds
    * only one.
    */
   fun setupAlphaEffectOnView(scrollView : NestedScrollView, viewForAlpha : View){
        scrollView.setOnScrollChangeListener{_ : NestedScrollView, scrollX : Int, scrollY : Int, oldScrollX : Int, oldScrollY : Int ->
            val scrollYOffset = scrollView.computeVerticalScrollOffset()
            val scrollYExtent = scrollView.computeVerticalScrollExtent()
            val scrollRange = scrollView.computeVerticalScrollRange()
            // Alpha is the offset over the scrollable distance, 0 at the top to 1 at the bottom;
            // offset 50, range 1000, extent 800 gives 50/200 = 0.25.
            viewForAlpha.alpha = scrollYOffset.toFloat()/(scrollRange - scrollYExtent)
        }
    }

    fun setupToolbar(toolbar : Toolbar){
        customToolbar = toolbar
        setSupportActionBar(toolbar)
    }

    fun showBackButton(){
        supportActionBar?. setDisplayHomeAsUpEnabled(true);

    }

    fun showNavigationBtn(){
        supportActionBar?. setDisplayHomeAsUpEnabled(true);

    }


    override fun onResume() {
        super.onResume()
        // Reassigned on every resume, so returning from another activity points globalContext back
        // here.
        globalContext = this
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return false
    }

    /**
     * The rationale callback continues the request without showing an explanation.
     * completionHandler receives true only when every permission in the collection was granted.
     */
    fun checkPersmissions(permissions : Collection<String>, completionHandler : (Boolean) -> (Unit)) {
         Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(object: MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) { completionHandler(report.areAllPermissionsGranted()) }
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) { token.continuePermissionRequest() }
                }).check()
    }
}
