// Stand-in for the kotlin-android-extensions synthetic views of layout activity_maps__home_, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_maps__home_.*` stays.
package kotlinx.android.synthetic.main.activity_maps__home_

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.torbezo.thawk.R

val Activity.img_back: ImageView get() = findViewById(R.id.img_back)!!
val Activity.tv_status: TextView get() = findViewById(R.id.tv_status)!!
val Activity.tv_accurcy: TextView get() = findViewById(R.id.tv_accurcy)!!
val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)!!
