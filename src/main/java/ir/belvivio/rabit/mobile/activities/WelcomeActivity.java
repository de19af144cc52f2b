/*
 * Decides on launch whether to show the onboarding slider or go straight to LoginActivity, using
 * the FIRST_TIME flag stored in the DIGIT_PREFS shared preferences. On a first run it builds three
 * slide models, hands them to WelcomeSliderAadpter inside a ViewPager, and links a TabLayout to
 * the pager as page dots. Tapping skip sets the flag to false and opens login, so later launches
 * go directly to login.
 */
package ir.belvivio.rabit.mobile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.adapters.WelcomeSliderAadpter;
import ir.belvivio.rabit.mobile.adapters.WelcomeSliderAadpter.WelcomeScreenModel;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {

    private TabLayout tabLayout_dots;
    private ViewPager viewPager_slide;
    private TextView textView_skip;

    private SharedPreferences preferences;
    private Boolean firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install or cleared app data shows the
        // onboarding slides.
        firstTime = preferences.getBoolean("FIRST_TIME", true);
        if (!firstTime) {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing right after starting login removes this activity from the back stack, so
            // Back from login does not return to an empty welcome screen.
            finish();
        } else {
            setContentView(R.layout.activity_welcome);

            tabLayout_dots = findViewById(R.id.tabLayout_dots);
            viewPager_slide = findViewById(R.id.viewPager_slide);
            List<WelcomeScreenModel> welcomeScreenModels = new ArrayList<>();
            welcomeScreenModels.add(new WelcomeScreenModel()
                    .setTitle("هزینه اثربخش")
                    .setDescription(" برآورد مالی تمامی پروژه ها در ربیت از نصف هزینه اجرای کاغذی طرح به \nهمراه ورود داده کم تر است")
                    .setImageResource(R.drawable.ic_wallet)
                    .setShowButton(false));

            welcomeScreenModels.add(new WelcomeScreenModel()
                    .setTitle("پیاده سازی سریع")
                    .setDescription("طراحی پرسشنامه و تعریف فرآیند های پروژه در کم ترین زمان و بدون \nنیاز به دانش برنامه نویسی قابل انجام است")
                    .setImageResource(R.drawable.ic_rocket_lunch)
                    .setShowButton(false));

            // Only this last slide is built with the button flag set to true; the two slides
            // before it pass false.
            welcomeScreenModels.add(new WelcomeScreenModel()
                    .setTitle("کیفیت داده")
                    .setDescription("با استفاده از تنوع سواالت و ابزارهای متعدد کیفیت داده های جمع آوری شده \nافزایش می یابد")
                    .setImageResource(R.drawable.ic_aim)
                    .setShowButton(true));

            viewPager_slide.setAdapter(new WelcomeSliderAadpter(getSupportFragmentManager(),
                    PagerAdapter.POSITION_NONE, welcomeScreenModels));

            // The true argument turns on auto refresh, so the dots are rebuilt whenever the pager
            // adapter reports a data set change.
            tabLayout_dots.setupWithViewPager(viewPager_slide, true);

            // when click skip button , open login activity and save FIRST_TIME to preferences
            findViewById(R.id.textView_skip).setOnClickListener(view -> skipOnBoard());
        }
    }

    private void skipOnBoard() {
        preferences = getSharedPreferences("DIGIT_PREFS", MODE_PRIVATE);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the next read in this process already sees false.
        preferences.edit().putBoolean("FIRST_TIME", false).apply();
        startActivity(new Intent(this, LoginActivity.class));
        // Called after startActivity so the slide-in and slide-out animations apply to the
        // transition into login.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

}
