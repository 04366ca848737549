/*
 * Drives ApiHelper through the running app against the backend that AppTest resets. Each callback
 * only stores its reply, host.settle() lets the queued requests finish, and the asserts then read
 * the stored values, the snackbar text and the progress dialog. Covers login and logout with the
 * session token they store, password reset, typed and custom calls, and how server errors and a
 * failed connection reach the user.
 */
package nl.alverex.api

import com.google.gson.reflect.TypeToken
import nl.alverex.model.AvgModel
import nl.alverex.model.DefaultModel
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.SharedPreferenceHelper
import nl.lorrovan.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiHelperTest : AppTest() {

    /**
     * Read afresh on each use, because login and logout replace the stored token. "none" means
     * that no token was saved.
     */
    private val session get() = SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.SESSION_TOKEN, "none")

    /**
     * Returns null when the call is refused, because the callback then never runs and reply keeps
     * its starting value.
     */
    private fun villages(): DefaultModel? {
        var reply: DefaultModel? = null
        ApiHelper.doRegularCall(hashMapOf("module" to "Village", "action" to "getAllForApp")) { reply = it }
        host.settle()
        return reply
    }

    @Test
    fun loginStoresTheSessionAndLogoutGoesBackToTheDefaultOne() {
        openDashboard()
        var userId: String? = null
        // With the backend down the request fails. The error listener hides the progress dialog
        // shown just before and shows the generic snackbar, and the login callback is never
        // called.
        backend.down = true
        DialogHelper.showProgressDialog()
        ApiHelper.login("beheer@oosterveld.example", "welkom01", "User") { userId = it }
        host.settle()
        assertNull(userId)
        assertEquals("Er is iets fout gegaan", snackbar())
        assertFalse(DialogHelper.progressDialog!!.isShowing)
        backend.down = false

        ApiHelper.login("beheer@oosterveld.example", "fout", "User") { userId = it }
        host.settle()
        assertNull(userId)
        assertEquals("Onjuiste gebruikersnaam of wachtwoord", snackbar())

        ApiHelper.login("beheer@oosterveld.example", "welkom01", "User") { userId = it }
        host.settle()
        assertEquals(SEED_USER, userId)
        assertNotEquals("none", session)
        assertEquals(2, villages()!!.data.items.size)

        var loggedOut = false
        ApiHelper.logout("User") { loggedOut = true }
        host.settle()
        assertEquals(true, loggedOut)
        // Logout puts back the default session token, and the village list still loads with it.
        assertEquals("lorrovan-default-session", session)
        assertEquals(2, villages()!!.data.items.size)
    }

    @Test
    fun passwordResetKnowsOnlyExistingUsers() {
        openDashboard()
        var sent = 0
        // Both resets are queued before settling. Only the known user's reset calls back, so the
        // count ends at 1, and the unknown one leaves its error in the snackbar.
        ApiHelper.forgotPassword("beheer@oosterveld.example", "User") { sent++ }
        ApiHelper.forgotPassword("niemand@example.org", "User") { sent++ }
        host.settle()
        assertEquals(1, sent)
        assertEquals("Onbekende gebruikersnaam", snackbar())
    }

    @Test
    fun callsCarryTheSessionAndTypedRepliesAndErrorsShowAsSnackbars() {
        openDashboard()
        var version = -1
        ApiHelper.checkPlaystoreVersion { version = it.value }
        var avg: AvgModel? = null
        ApiHelper.getAvgConditions { avg = it }
        var village: Map<String, Any>? = null
        // The TypeToken keeps the generic Map type at run time, so Gson can parse the raw reply
        // into nested maps.
        ApiHelper.doCustomCall(hashMapOf("module" to "Village", "action" to "getForApp", "id" to OTHER_VILLAGE), object : TypeToken<Map<String, Any>>() {}.type) {
            @Suppress("UNCHECKED_CAST")
            village = it as Map<String, Any>
        }
        host.settle()
        assertEquals(12, version)
        assertEquals(listOf("Privacyverklaring", "Gebruiksvoorwaarden"), avg!!.data!!.dataItems.map { it.titleText })
        assertEquals(OTHER_VILLAGE, (village!!["data"] as Map<*, *>)["_id"])

        DialogHelper.showProgressDialog()
        var called = false
        // An action the backend rejects skips the callback, shows the server's message and hides
        // the progress dialog.
        ApiHelper.doRegularCall(hashMapOf("module" to "Village", "action" to "rename")) { called = true }
        host.settle()
        assertFalse(called)
        assertEquals("Onbekende actie", snackbar())
        assertFalse(DialogHelper.progressDialog!!.isShowing)

        // Replaces the session with a token the backend does not accept, so the next call is
        // refused as expired.
        SharedPreferenceHelper.savePreferenceString(SharedPreferenceHelper.SESSION_TOKEN, "verlopen")
        assertNull(villages())
        assertEquals("Sessie verlopen", snackbar())
    }
}
