package ua.garsarex.memory;

import android.view.View;

/**
 * The parent handed to {@link OnItemSelectedListener}: the selecting view, identified by its id.
 *
 * @param <T> adapter type of the view
 */
public interface AdapterViewICS<T> {

    int getId();

    /**
     * Selection callbacks of an {@link AdapterViewICS}.
     */
    interface OnItemSelectedListener {
        void onItemSelected(AdapterViewICS<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterViewICS<?> parent);
    }
}
