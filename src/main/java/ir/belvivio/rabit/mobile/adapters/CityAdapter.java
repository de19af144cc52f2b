/*
 * Supplies City items to a list or dropdown view, taking its count and items from the list passed
 * in at construction.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import ir.belvivio.rabit.mobile.db.entities.City;

import java.util.List;

public class CityAdapter extends ArrayAdapter<City> {

    /**
     * Holds the same list reference passed to super, so edits made to that list elsewhere show up
     * in getCount and getItem.
     */
    private final List<City> objects;

    public CityAdapter(@NonNull Context context, int resource, @NonNull List<City> objects) {
        super(context, resource, objects);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public City getItem(int position) {
        if (objects != null)
            return objects.get(position);
        else return null;

    }

}
