// Stand-in for the kotlin-android-extensions synthetic views of layout activity_add_meeting, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_add_meeting.*` stays.
package kotlinx.android.synthetic.main.activity_add_meeting

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torbezo.thawk.R

val Activity.rr_main: RelativeLayout get() = findViewById(R.id.rr_main)!!
val Activity.img_back: ImageView get() = findViewById(R.id.img_back)!!
val Activity.ed_clientName: TextView get() = findViewById(R.id.ed_clientName)!!
val Activity.ed_resource: TextView get() = findViewById(R.id.ed_resource)!!
val Activity.tv_startDate: TextView get() = findViewById(R.id.tv_startDate)!!
val Activity.ed_remark: EditText get() = findViewById(R.id.ed_remark)!!
val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)!!
