// Stand-in for the kotlin-android-extensions synthetic views of layout activity_login, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_login.*` stays.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torbezo.thawk.R

val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)!!
val Activity.ed_email: EditText get() = findViewById(R.id.ed_email)!!
val Activity.ed_password: EditText get() = findViewById(R.id.ed_password)!!
val Activity.tv_forgot: TextView get() = findViewById(R.id.tv_forgot)!!
