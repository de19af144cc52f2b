/*
 * Shows a single chat conversation: the activity reads the Conversation passed in its intent, puts
 * its user and project names in the toolbar, and places a ChatFragment built from that same
 * conversation in the fragment container.
 */
package ir.belvivio.rabit.mobile.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.db.entities.Conversation;
import ir.belvivio.rabit.mobile.fragments.ChatFragment;

public class ChatActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_title;
    private TextView tv_subtitle;
    private Conversation conversation;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The emoji provider is installed before the chat fragment is added.
        EmojiManager.install(new EmojiOneProvider());

        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        // Both the toolbar titles and the fragment read this conversation extra.
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        tv_title.setText(conversation.getUserName());
        tv_subtitle.setText(conversation.getProjectName());
        initFragment();
    }

    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the container holds just this one chat fragment.
        transaction.replace(R.id.fragment_container, ChatFragment.newInstance(conversation));
        transaction.commit();
    }
}
