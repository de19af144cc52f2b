/*
 * Pager adapter that builds one WelcomeSlideFragment per WelcomeScreenModel, passing the model's
 * title, description, image resource and button flag; the page count is the list's size.
 */
package ir.belvivio.rabit.mobile.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ir.belvivio.rabit.mobile.fragments.WelcomeSlideFragment;

import java.util.List;

public class WelcomeSliderAadpter extends FragmentPagerAdapter {


    /**
     * Kept by reference; the count and slides follow this list.
     */
    private final List<WelcomeScreenModel> welcomeScreenModelList;

    public WelcomeSliderAadpter(@NonNull FragmentManager fm, int behavior, List<WelcomeScreenModel> welcomeScreenModelList) {
        super(fm, behavior);
        this.welcomeScreenModelList = welcomeScreenModelList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // each slide is built from the model at that time.
        return WelcomeSlideFragment.newInstance(welcomeScreenModelList.get(position).getTitle(), welcomeScreenModelList.get(position).getDescription(), welcomeScreenModelList.get(position).getImageResource(), welcomeScreenModelList.get(position).getShowButton());
    }

    @Override
    public int getCount() {
        return welcomeScreenModelList.size();
    }

    /**
     * Setters return the model itself, so a slide can be described in one chained expression.
     */
    public static class WelcomeScreenModel {
        int imageResource;
        String title;
        String Description;
        /**
         * Boxed, so it is null until setShowButton is called.
         */
        Boolean showButton;


        public int getImageResource() {
            return imageResource;
        }

        public WelcomeScreenModel setImageResource(int imageResource) {
            this.imageResource = imageResource;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public WelcomeScreenModel setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDescription() {
            return Description;
        }

        public WelcomeScreenModel setDescription(String description) {
            Description = description;
            return this;
        }

        public Boolean getShowButton() {
            return showButton;
        }

        public WelcomeScreenModel setShowButton(Boolean showButton) {
            this.showButton = showButton;
            return this;
        }
    }
}
