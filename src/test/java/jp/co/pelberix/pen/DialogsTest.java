/*
 * Robolectric tests of the three dialogs PenHelper opens: a value picker, the time picker and the
 * text field. Each test calls a PenHelper show method, idles the main looper so the fragment is
 * added, finds the fragment by its tag and works its AlertDialog. It then reads the native
 * callbacks recorded in ShadowPenHelper.calls, which is cleared before each test.
 */
package jp.co.pelberix.pen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import jp.co.pelberix.natives.ShadowPenHelper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppActivity activity;

    @Before
    public void start() {
        ShadowPenHelper.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Fragment transactions run later on the main looper, so it must idle before findFragmentByTag
     * sees the fragment; the tags used are Picker, timePicker and EditText.
     */
    private AlertDialog shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs any work the click posted before the recorded calls are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerAnswersTheChosenIndex() {
        PenHelper.showPicker(new String[] {"red", "green", "blue"}, 1);
        AlertDialog dialog = shown("Picker");
        // The picker dialog's NumberPicker is looked up by its layout id.
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        assertArrayEquals(new String[] {"red", "green", "blue"}, picker.getDisplayedValues());
        assertEquals(1, picker.getValue());

        picker.setValue(2);
        ok(dialog);
        // The index of the chosen value is reported, not its text.
        assertEquals("[onPickerSelected 2]", ShadowPenHelper.calls.toString());
    }

    @Test
    public void timePickerAnswersTheChosenTime() {
        PenHelper.showTimePicker(9, 30);
        AlertDialog dialog = shown("timePicker");
        TimePicker picker = (TimePicker) customView(dialog);
        assertEquals(9, (int) picker.getCurrentHour());
        assertEquals(30, (int) picker.getCurrentMinute());

        picker.setCurrentHour(21);
        picker.setCurrentMinute(45);
        ok(dialog);
        // Recorded as hour:minute.
        assertEquals("[onTimeSet 21:45]", ShadowPenHelper.calls.toString());
    }

    @Test
    public void editTextAnswersItsTextWithinTheLimit() {
        PenHelper.showEditText("hello", 8);
        AlertDialog dialog = shown("EditText");
        EditText editText = (EditText) customView(dialog);
        assertEquals("hello", editText.getText().toString());

        editText.setText("hello world");
        // The limit of 8 cuts text set from code too: "hello world" becomes "hello wo".
        assertEquals("hello wo", editText.getText().toString());
        ok(dialog);
        assertEquals("[onEditTextFinished hello wo]", ShadowPenHelper.calls.toString());
    }

    @Test
    public void cancelAnswersWhatIsShown() {
        PenHelper.showTimePicker(7, 5);
        // Cancelling still reports the start time, printed without padding as 7:5.
        shown("timePicker").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onTimeSet 7:5]", ShadowPenHelper.calls.toString());
    }

    /**
     * setView puts the view as the first child of android.R.id.custom, which is how the time
     * picker and text field are reached.
     */
    private static android.view.View customView(AlertDialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }
}
