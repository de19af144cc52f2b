/*
 * Shows one onboarding slide whose image, title, description and start-button flag are packed into
 * arguments by newInstance, read back in onCreate, and bound to the layout in onCreateView.
 * Tapping the start button records in shared preferences that the first run is over, opens the
 * login screen with a slide animation, and finishes the host activity.
 */
package ir.belvivio.rabit.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.LoginActivity;

import java.util.Objects;

public class WelcomeSlideFragment extends Fragment {

    private int image;
    private String title;
    private String description;
    private Boolean showButton;
    private SharedPreferences preferences;

    /**
     * Values go into the arguments Bundle so they survive the system recreating the fragment.
     * putBoolean takes a primitive, so a null showStartButton throws here.
     */
    public static WelcomeSlideFragment newInstance(String title, String description, int image, Boolean showStartButton) {
        WelcomeSlideFragment fragment = new WelcomeSlideFragment();
        Bundle args = new Bundle();
        args.putInt("image", image);
        args.putString("title", title);
        args.putString("description", description);
        args.putBoolean("showStartButton", showStartButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance. A
        // missing image key falls back to 0.
        image = getArguments().getInt("image", 0);
        title = getArguments().getString("title");
        description = getArguments().getString("description");
        showButton = getArguments().getBoolean("showStartButton");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_slide, container, false);
        ImageView slideImage = view.findViewById(R.id.imageView_slideImage);
        TextView titleText = view.findViewById(R.id.textView_title);
        TextView descriptionText = view.findViewById(R.id.textView_description);
        AppCompatButton startButton = view.findViewById(R.id.button_get_started);
        slideImage.setImageResource(image);
        titleText.setText(title);
        descriptionText.setText(description);
        // The button is only hidden, not removed, so the listener below is still attached but
        // cannot be reached.
        if (!showButton)
            startButton.setVisibility(View.GONE);

        startButton.setOnClickListener(v -> skipOnBoard());

        return view;
    }

    private void skipOnBoard() {
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        preferences = activity.getSharedPreferences("DIGIT_PREFS", Context.MODE_PRIVATE);
        // apply() writes in the background, so the screen switch below is not held up by the disk
        // write.
        preferences.edit().putBoolean("FIRST_TIME", false).apply();
        activity.startActivity(new Intent(getContext(), LoginActivity.class));
        // This has to follow startActivity to apply to that transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing the host means Back from the login screen does not return to the slides.
        activity.finish();
    }
}
