// Stand-in for the kotlin-android-extensions synthetic views of layout activity_my_attendence_info, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_my_attendence_info.*` stays.
package kotlinx.android.synthetic.main.activity_my_attendence_info

import android.app.Activity
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torbezo.thawk.R

val Activity.img_back: ImageView get() = findViewById(R.id.img_back)!!
val Activity.tv_month_year: TextView get() = findViewById(R.id.tv_month_year)!!
val Activity.swiperefresh: SwipeRefreshLayout get() = findViewById(R.id.swiperefresh)!!
val Activity.list_view: ListView get() = findViewById(R.id.list_view)!!
