/*
 * Signs a user in against a web service and caches the session and profile in shared preferences
 * before opening the dashboard. A submit click checks connectivity and non-blank fields, then
 * loginApi sends the credentials. A string body longer than ten characters is taken as the access
 * token, which is stored and passed to getUserInfo. getUserInfo copies nested profile fields into
 * preferences, then starts MainActivity. Both requests run asynchronously through Retrofit's
 * enqueue, so the profile request only starts from inside the login callback.
 */
package com.torbezo.thawk.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.common_things.ConnectionCheck
import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.forgot_password.ForgotPasswordActivity
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Both lateinit fields are assigned in onCreate, and the callbacks below read them, so calling
     * loginApi before onCreate would throw UninitializedPropertyAccessException.
     */
    lateinit var commonThings: CommonThings
    lateinit var mySharedPrefrence: MySharedPrefrence

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        commonThings = CommonThings();
        mySharedPrefrence = MySharedPrefrence(this)
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is checked first, so an offline user sees the connection dialog
                // even when the fields are empty.
                if (ConnectionCheck(this@LoginActivity).isConnectingToInternet()) {
                    commonThings.hideSoftKeyboard(this@LoginActivity)
                    if (ed_email.text.toString().trim().isEmpty() || ed_password.text.toString().trim().isEmpty()) {
                        commonThings.showDialog(this@LoginActivity, "Please enter the following details")
                    } else {
                        loginApi(ed_email.text.toString().trim(), ed_password.text.toString().trim())
                    }
                } else {
                    commonThings.showDialog(this@LoginActivity, "Please check your internet connection")
                }
            }
        })
        tv_forgot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ForgotPasswordActivity opens on top of this one, which stays in the back stack.
                val intent = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
                startActivity(intent)
            }
        })
    }

    fun loginApi(email: String, password: String) {
        // The progress bar shown here is hidden in every branch of both callbacks below.
        commonThings.show_progress_bar(this)
        // A new service proxy is built from the shared client on each call, and `!!` throws if
        // getClient returns null.
        val retrofit = RestApi.getClient()!!
        val api = retrofit.create(API::class.java)

        val request = api.login(email, password, "YOUR_API_KEY")

        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so dialogs can be shown from them.
        request.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {

                // Non-2xx responses also have a null body because Retrofit puts them in errorBody,
                // so they get the same dialog as an empty success.
                if (response.body() != null) {
                    // asString works only on a JSON primitive and throws on an object or array. A
                    // body of "invalid" has length 7 and takes the else branch, while a
                    // 32-character token passes.
                    val length = response.body()?.asString!!.length

                    // on success the body is the access token
                    if (length > 10) {
                        commonThings.hide_progress_bar()
                        // The preference properties supply the keys. The email and token are stored
                        // before the profile request, so they stay saved even if that request
                        // fails.
                        mySharedPrefrence.putString(mySharedPrefrence.email, email)
                        mySharedPrefrence.putString(mySharedPrefrence.accessToken, response.body()?.asString!!)
                        mySharedPrefrence.putString(mySharedPrefrence.checkInStatus, "Login")
                        // The progress bar is already hidden here, so none is visible while the
                        // profile request runs.
                        getUserInfo(response.body()?.asString!!)

                    } else {
                        commonThings.hide_progress_bar()
                        commonThings.showDialog(this@LoginActivity, "Please check your login details")
                    }
                } else {
                    commonThings.hide_progress_bar()
                    commonThings.showDialog(this@LoginActivity, "Please check your login details")
                }

            }

            // A transport failure hides the progress bar and shows the error dialog.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@LoginActivity, "Oop's something went wrong")
            }
        })
    }

    private fun getUserInfo(token: String) {
        val retrofit = RestApi.getClient()!!
        val api = retrofit.create(API::class.java)

        val request = api.getUserInfo("YOUR_API_KEY", token)

        request.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {

                // In this branch the progress bar is not touched, because loginApi already hid it.
                if (response.body() != null) {

                    // Each `!!` throws NullPointerException if its key is absent, and this aborts
                    // the remaining writes and the navigation.
                    mySharedPrefrence.putString(mySharedPrefrence.userId, response.body()?.asJsonObject?.get("userId")?.asString!!)
                    // Company fields come from the first element of the companyDetails array,
                    // which wraps a second companyDetails object holding companyName, id and
                    // features.
                    mySharedPrefrence.putString(mySharedPrefrence.companyName, response.body()?.asJsonObject?.get("companyDetails")?.asJsonArray?.get(0)?.asJsonObject?.get("companyDetails")?.asJsonObject?.get("companyName")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.firstName, response.body()?.asJsonObject?.get("firstName")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.role, response.body()?.asJsonObject?.get("userPermissionGroups")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.companyId, response.body()?.asJsonObject?.get("companyDetails")?.asJsonArray?.get(0)?.asJsonObject?.get("companyDetails")?.asJsonObject?.get("id")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.features, response.body()?.asJsonObject?.get("companyDetails")?.asJsonArray?.get(0)?.asJsonObject?.get("companyDetails")?.asJsonObject?.get("features")?.asString!!)

                    // The leave balances are read from the employeeLeaveDetatilsView object and
                    // stored as strings, so a numeric 3 is saved as "3".
                    mySharedPrefrence.putString(mySharedPrefrence.pendingCasualLeaves, response.body()?.asJsonObject?.get("employeeLeaveDetatilsView")?.asJsonObject?.get("pendingCasualLeaves")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.pendingSickLeaves, response.body()?.asJsonObject?.get("employeeLeaveDetatilsView")?.asJsonObject?.get("pendingSickLeaves")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.pendingOtherLeaves, response.body()?.asJsonObject?.get("employeeLeaveDetatilsView")?.asJsonObject?.get("pendingOtherLeaves")?.asString!!)
                    mySharedPrefrence.putString(mySharedPrefrence.pendingPrevilegeLeaves, response.body()?.asJsonObject?.get("employeeLeaveDetatilsView")?.asJsonObject?.get("pendingPrevilegeLeaves")?.asString!!)

                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    startActivity(intent)
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, so Back from MainActivity does not return to login.
                    finishAffinity()
                } else commonThings.showDialog(this@LoginActivity, "Oop's something went wrong")

            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                // Hiding the progress bar here is harmless, because it was already hidden before
                // this request started.
                commonThings.hide_progress_bar()
                commonThings.showDialog(this@LoginActivity, "Oop's something went wrong")
            }
        })
    }
}
