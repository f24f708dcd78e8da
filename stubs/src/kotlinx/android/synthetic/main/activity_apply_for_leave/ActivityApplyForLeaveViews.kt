// Stand-in for the kotlin-android-extensions synthetic views of layout activity_apply_for_leave, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_apply_for_leave.*` stays.
package kotlinx.android.synthetic.main.activity_apply_for_leave

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R

val Activity.rr_main: RelativeLayout get() = findViewById(R.id.rr_main)!!
val Activity.dogBlurImageView: BlurImageView get() = findViewById(R.id.dogBlurImageView)!!
val Activity.img_back: ImageView get() = findViewById(R.id.img_back)!!
val Activity.spinnr: Spinner get() = findViewById(R.id.spinnr)!!
val Activity.tv_startDate: TextView get() = findViewById(R.id.tv_startDate)!!
val Activity.tv_endDate: TextView get() = findViewById(R.id.tv_endDate)!!
val Activity.manager_spinner: Spinner get() = findViewById(R.id.manager_spinner)!!
val Activity.ed_reason: EditText get() = findViewById(R.id.ed_reason)!!
val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)!!
