/*
 * Base activity for the toolbar screens. Overriding setContentView loads the private preferences
 * file right after the layout is set, so subclasses must call setContentView before they read
 * preferences.
 */
package ir.belvivio.rabit.mobile.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

public class ToolBarActivity extends AppCompatActivity {

    protected View imageView_setting;
    protected View imageView_profile;
    protected View imageView_exit;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Reset on every layout change, all subclasses share the same preferences file.
        preferences = getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
    }

    private void initToolBar(){
    }
}
