/*
 * Applies the server's reply to an admin login attempt. When the first argument is a JSON object
 * whose "success" flag is true, the user is signed in under the cleaned name, and the name, admin
 * flag and trimmed password are saved to shared preferences before the dialog closes. Any other
 * reply leaves the state unchanged and shows a short toast.
 */
package kz.calridex.radio

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.json.JSONObject

class AdminLoginResultHandler(
    private val args: Array<Any?>,
    private val cleanName: String,
    private val sharedPrefs: SharedPreferences,
    private val context: Context,
    private val senderName: MutableState<String>,
    private val tempPass: MutableState<String>,
    private val adminPass: MutableState<String>,
    private val isAdminLoggedIn: MutableState<Boolean>,
    private val showLoginDialog: MutableState<Boolean>
) {
    fun run() {
        val resp = args.firstOrNull() as? JSONObject
        // A missing first argument, a value that is not a JSONObject, or an absent "success" key
        // all count as failure.
        if (resp != null && resp.optBoolean("success", false)) {
            senderName.value = cleanName
            adminPass.value = tempPass.value.trim()
            isAdminLoggedIn.value = true
            sharedPrefs.edit()
                .putString("saved_name", senderName.value)
                .putBoolean("saved_is_admin", true)
                .putString("saved_pass", adminPass.value)
                .apply()
            showLoginDialog.value = false
        } else {
            Toast.makeText(context, "Неверный пароль админа", Toast.LENGTH_SHORT).show()
        }
    }
}
