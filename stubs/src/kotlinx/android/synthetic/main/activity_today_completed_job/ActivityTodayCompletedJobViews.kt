// Stand-in for the kotlin-android-extensions synthetic views of layout activity_today_completed_job, whose compiler
// plugin cannot run on the Kotlin that Maven runs: one property per id the app uses, in the
// package the plugin generated, so `import kotlinx.android.synthetic.main.activity_today_completed_job.*` stays.
package kotlinx.android.synthetic.main.activity_today_completed_job

import android.app.Activity
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jgabrielfreitas.core.BlurImageView
import com.torbezo.thawk.R

val Activity.dogBlurImageView: BlurImageView get() = findViewById(R.id.dogBlurImageView)!!
val Activity.img_back: ImageView get() = findViewById(R.id.img_back)!!
val Activity.period_filter: Spinner get() = findViewById(R.id.period_filter)!!
val Activity.service_filter: Spinner get() = findViewById(R.id.service_filter)!!
val Activity.emp_filter: Spinner get() = findViewById(R.id.emp_filter)!!
val Activity.swiperefresh: SwipeRefreshLayout get() = findViewById(R.id.swiperefresh)!!
val Activity.list_view: RecyclerView get() = findViewById(R.id.list_view)!!
