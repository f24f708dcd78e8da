// Stand-in for the kotlin-android-extensions synthetic views of layout activity_main, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_main.*` stays.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R

val Activity.dogBlurImageView: BlurImageView get() = findViewById(R.id.dogBlurImageView)!!
val Activity.tv_userName: TextView get() = findViewById(R.id.tv_userName)!!
val Activity.tv_c_name: TextView get() = findViewById(R.id.tv_c_name)!!
val Activity.img_logout: ImageView get() = findViewById(R.id.img_logout)!!
val Activity.grid_view: GridView get() = findViewById(R.id.grid_view)!!
