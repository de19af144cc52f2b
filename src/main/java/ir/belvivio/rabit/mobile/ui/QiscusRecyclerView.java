package ir.belvivio.rabit.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat's message list.
 */
public class QiscusRecyclerView extends RecyclerView {

    public QiscusRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Item 0 (the newest message) sits at the bottom and older ones stack above it, so the list
     * opens on the latest message and loads more as it scrolls up.
     */
    public void setUpAsBottomList() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
    }
}
