/*
 * Forwards device profile changes to ApiHelper, passing each completionHandler through unchanged.
 */
package nl.alverex.wemalibrary

import nl.alverex.api.ApiHelper
import nl.alverex.model.PushProfile

object DeviceProfileHelper {
    fun registerDevice(completionHandler: (() -> Unit)){
        // Registers only when no device token id is stored; otherwise completionHandler is never
        // called.
        if (SharedPreferenceHelper.getPreferenceString(SharedPreferenceHelper.DEVICE_TOKEN_ID, "") == "") ApiHelper.registerDeviceProfile( completionHandler = completionHandler)
    }

    fun appendPushToken(push_token: String, completionHandler: () -> Unit) {
        ApiHelper.appendPushToken(push_token, completionHandler)
    }
    fun appendUserId(user_id: String, completionHandler: () -> Unit) {
        ApiHelper.updateDeviceProfile(PushProfile(user_id = user_id), completionHandler)
    }

    fun reset(completionHandler: () -> Unit) {
        // Sends a PushProfile built from its defaults, which serves here as the reset state.
        ApiHelper.updateDeviceProfile(PushProfile(), completionHandler)
    }

    fun updateWholeProfileToken (deviceToken: Any, completionHandler: (() -> Unit)) {
        ApiHelper.updateDeviceProfile(deviceToken, completionHandler)
    }

}
