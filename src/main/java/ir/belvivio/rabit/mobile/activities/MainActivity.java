/*
 * Builds the signed-in screen from six tabs and swaps one fragment at a time into the container
 * below them. onCreate first opens the shared preferences held in the static
 * registryQuestioneeForm, reads the questioner id from the launching intent, adds the tabs and
 * then shows tab 0. Each selection or reselection goes through showTab, which makes a fresh
 * fragment for that position and sets the matching title. The order of TAB_TITLES must match the
 * cases in showTab, since both use the same tab position.
 */
package ir.belvivio.rabit.mobile.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.fragments.ConversationFragment;
import ir.belvivio.rabit.mobile.fragments.CooperationFragment;
import ir.belvivio.rabit.mobile.fragments.ExploreProjectFragment;
import ir.belvivio.rabit.mobile.fragments.ProjectListFragment;
import ir.belvivio.rabit.mobile.fragments.QuestionerProfileFragment;
import ir.belvivio.rabit.mobile.fragments.SettingFragment;

/**
 * The main screen after login: a tab per section (my projects first, explore, cooperation,
 * conversations, profile, settings), each shown as its fragment below the tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The registry questionee form (a survey JSON under the key "registryQuestioneeForm"), kept by
     * the sync and read when a registry questionee is added or edited.
     */
    public static SharedPreferences registryQuestioneeForm;

    /**
     * Indexed by tab position both when the tabs are added and when showTab sets the title, so its
     * order decides which title sits over which fragment.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_projects, R.string.main_tab_explore,
            R.string.main_tab_cooperation, R.string.main_tab_conversations, R.string.main_tab_profile,
            R.string.main_tab_settings};

    /**
     * Passed to every fragment showTab creates; it is 0 when the intent has no "questionerId"
     * extra.
     */
    private long questionerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before any fragment is created, since ProjectListFragment's sync writes it.
        registryQuestioneeForm = getSharedPreferences("registryQuestioneeForm", MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        questionerId = getIntent().getLongExtra("questionerId", 0);

        TabLayout tabs = findViewById(R.id.main_tabs);
        for (int title : TAB_TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // The listener is added after the tabs, so adding them does not call showTab; the explicit
        // showTab(0) below loads the first screen.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab builds a new fragment, so the section is loaded again from
                // scratch.
                showTab(tab.getPosition());
            }
        });
        // Matches the first tab, which TabLayout selects when it is added.
        showTab(0);
    }

    private void showTab(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = ExploreProjectFragment.newInstance(questionerId);
                break;
            case 2:
                fragment = CooperationFragment.newInstance(questionerId);
                break;
            case 3:
                fragment = ConversationFragment.newInstance(questionerId);
                break;
            case 4:
                fragment = QuestionerProfileFragment.newInstance(questionerId, this);
                break;
            case 5:
                fragment = SettingFragment.newInstance(questionerId);
                break;
            default:
                // Position 0, and any position without its own case, shows the project list.
                fragment = ProjectListFragment.newInstance(questionerId);
        }
        loadFragment(fragment);
        setTitle(TAB_TITLES[position]);
    }

    /**
     * Replace leaves only one fragment in main_container; commit is not immediate, so the new
     * fragment appears once the transaction runs.
     */
    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }
}
