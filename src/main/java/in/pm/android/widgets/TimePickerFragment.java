/*
 * Opens a time picker set to the current hour and minute. The picked time is passed to the
 * registered listener as a zero-padded 24-hour string. If no listener is set, the pick is dropped.
 */
package in.pm.android.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker that opens on the current time and hands the picked time, as HH:mm (e.g. "17:05"),
 * to the listener set with setOnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * This is a plain field that is not kept in the saved state, so a recreated fragment has no
     * listener until one is set again.
     */
    private TimeSetListner mListener;

    public interface TimeSetListner {
        void onTimeSet(String time);
    }

    public void setOnTimeSetListener(TimeSetListner listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The device's 12/24-hour setting only changes how the dialog looks; the string handed out
        // below is always 24-hour.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (mListener != null) {
            // Locale.US keeps the digits ASCII, so 5:05 pm gives "17:05" and 9:00 am gives
            // "09:00".
            mListener.onTimeSet(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        }
    }
}
