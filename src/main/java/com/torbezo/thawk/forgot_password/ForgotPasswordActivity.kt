/*
 * Lets a user request a password reset by email: the submit button reads the email field, trims
 * it, and passes it to forgotPassword. That method shows a progress bar, builds the API service
 * from RestApi, and queues an asynchronous request. Each callback path hides the progress bar
 * before it shows a result dialog. commonThings is set in onCreate, which must run before any
 * click can reach forgotPassword.
 */
package com.torbezo.thawk.forgot_password

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonElement
import com.torbezo.thawk.R
import com.torbezo.thawk.common_things.CommonThings
import com.torbezo.thawk.web_service.API
import com.torbezo.thawk.web_service.RestApi
import java.io.EOFException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Set once in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var commonThings: CommonThings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        commonThings = CommonThings()

        val imgBack=findViewById<ImageView>(R.id.img_back)
        // The back image takes the same path as the system back key, so both end the activity.
        imgBack.setOnClickListener {
            onBackPressed()
        }

        val submit=findViewById<Button>(R.id.btn_submit)
        submit.setOnClickListener {
            val edEmail=findViewById<EditText>(R.id.ed_email).text.toString()
            forgotPassword(edEmail.trim())
        }

    }



    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    fun forgotPassword(email: String){
        commonThings.show_progress_bar(this)
        // RestApi.getClient() must return a client; a null client throws here before any request is
        // queued.
        val apiService=RestApi.getClient()!!.create(API::class.java)
        apiService.forgotPassword("YOUR_SERVICE_KEY",email).enqueue(object :Callback<JsonElement>{
            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                try {
                    // The whole body is serialized and searched, so the phrase matches anywhere in
                    // the JSON. A null response gives the string "null", which does not match and
                    // falls through to the else branch.
                    if (response?.body().toString().contains("An error has occurred.")){
                        commonThings.hide_progress_bar()
                        commonThings.showDialog(this@ForgotPasswordActivity,"Please confirm you email id")

                    } else {
                        // Any other body of a 2xx answer means the mail went out.
                        commonThings.hide_progress_bar()
                        commonThings.showDialog(this@ForgotPasswordActivity, if (response?.isSuccessful == true) "Password has sent to your email id" else "Oop's something went wrong")
                    }
                }catch (e:Exception){
                    commonThings.hide_progress_bar()
                    commonThings.showDialog(this@ForgotPasswordActivity,"Password has sent to your email id")

                }

            }

            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                commonThings.hide_progress_bar()
                // The service answers a sent mail with an empty body, which is no JSON and ends
                // here; any other failure means the request did not get through.
                commonThings.showDialog(this@ForgotPasswordActivity, if (t is EOFException) "Password has sent to your email id" else "Oop's something went wrong")

            }

        })
    }



}
