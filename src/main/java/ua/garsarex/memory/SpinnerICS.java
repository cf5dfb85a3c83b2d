package ua.garsarex.memory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A platform Spinner that reports its selection to an {@link AdapterViewICS.OnItemSelectedListener},
 * passing itself as the parent.
 */
public class SpinnerICS extends Spinner implements AdapterViewICS<SpinnerAdapter> {

    private int mReportedPosition;

    public SpinnerICS(Context context) {
        super(context);
    }

    public SpinnerICS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a change from the selection held when the listener is set is reported, so a selection
     * made before that never reaches the listener.
     */
    public void setOnItemSelectedListener(final AdapterViewICS.OnItemSelectedListener listener) {
        mReportedPosition = getSelectedItemPosition();
        super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == mReportedPosition)
                    return;
                mReportedPosition = position;
                listener.onItemSelected(SpinnerICS.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(SpinnerICS.this);
            }
        });
    }
}
