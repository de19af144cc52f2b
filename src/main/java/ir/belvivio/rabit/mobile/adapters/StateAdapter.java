/*
 * ArrayAdapter of State items that keeps its own reference to the given list and answers count and
 * item lookups from it.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import ir.belvivio.rabit.mobile.db.entities.State;

import java.util.List;

public class StateAdapter extends ArrayAdapter<State> {


    private final List<State> objects;

    public StateAdapter(@NonNull Context context, int resource, @NonNull List<State> objects) {
        super(context, resource, objects);
        this.objects = objects;
    }


    @Override
    public int getCount() {
        // Read from the kept list, so later changes to that list are reflected after a notify.
        return objects.size();
    }

    @Override
    public State getItem(int position) {
        if (objects != null)
            return objects.get(position);
        else
            return null;
    }

}
