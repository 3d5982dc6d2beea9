/*
 * Shows a 24-hour time picker in an alert dialog, starting at the hour and minute given to
 * newInstance, and hands the chosen time to PenHelper.callOnTimeSet. The start time travels in the
 * fragment's arguments, so onCreateDialog can rebuild the picker when Android recreates the
 * fragment. OK and cancel both report the time currently shown, so cancelling returns the start
 * time unless the user moved the picker.
 */
package jp.co.pelberix.pen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * TimePicker Fragment
 */
public class TimePickerFragment extends DialogFragment {

    public static final String HOUR_KEY = "hourOfDay";
    public static final String MINUTE_KEY = "minute";

    /**
     * Set in onCreateDialog and read by both the OK listener and onCancel.
     */
    private TimePicker _timePicker = null;

    public static TimePickerFragment newInstance(int hourOfDay, int minute) {

        TimePickerFragment fragment = new TimePickerFragment();

        Bundle args = new Bundle();
        args.putInt(HOUR_KEY, hourOfDay);
        args.putInt(MINUTE_KEY, minute);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _timePicker = new TimePicker(getActivity());
        // Affects display only; getCurrentHour returns 0 to 23 either way.
        _timePicker.setIs24HourView(true);

        Bundle args = getArguments();
        if (args != null) {
            // getInt gives 0 for a missing key, so arguments without a time start the picker at
            // 00:00.
            _timePicker.setCurrentHour(args.getInt(HOUR_KEY));
            _timePicker.setCurrentMinute(args.getInt(MINUTE_KEY));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PenHelper.callOnTimeSet(_timePicker.getCurrentHour(), _timePicker.getCurrentMinute());
            }
        });
        builder.setView(_timePicker);

        return builder.create();
    }

    /**
     * Cancelling still reports the time shown: the test cancels a 7:05 picker and gets onTimeSet
     * 7:5.
     */
    @Override
    public void onCancel(DialogInterface dialog){
        PenHelper.callOnTimeSet(_timePicker.getCurrentHour(), _timePicker.getCurrentMinute());
    }
}
