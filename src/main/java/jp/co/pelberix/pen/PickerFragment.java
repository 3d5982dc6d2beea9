/*
 * Dialog that lets the user pick one string from a list with a NumberPicker and reports the chosen
 * index through PenHelper.callOnPickerSelected. newInstance stores the list and starting index in
 * the fragment arguments, which are kept when the fragment is recreated, and onCreateDialog reads
 * them back into the picker. Both the OK button and cancelling report the current value, so the
 * caller gets an index in either case.
 */
package jp.co.pelberix.pen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Picker Fragment
 */
public class PickerFragment extends DialogFragment {

    public static final String CONTENTS_KEY = "contents";
    public static final String INDEX_KEY = "index";

    /**
     * Assigned in onCreateDialog; the OK handler and onCancel read it later.
     */
    private NumberPicker _numberPicker = null;

    public static PickerFragment newInstance(String[] contents, int index) {

        PickerFragment fragment = new PickerFragment();

        Bundle args = new Bundle();
        args.putStringArray(CONTENTS_KEY, contents);
        args.putInt(INDEX_KEY, index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View root = getActivity().getLayoutInflater().inflate(R.layout.picker_fragment, null, false);
        _numberPicker = (NumberPicker) root.findViewById(R.id.numberPicker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        _numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(CONTENTS_KEY)) {
                String[] contents = args.getStringArray(CONTENTS_KEY);
                _numberPicker.setMinValue(0);
                // Indices run from 0 to length minus 1, e.g. three entries give 0 to 2; an empty
                // array still gives a maximum of 0.
                _numberPicker.setMaxValue(Math.max(0, contents.length - 1));
                _numberPicker.setDisplayedValues(contents);
            }

            if (args.containsKey(INDEX_KEY)) {
                // Set after the range is fixed, since NumberPicker clamps the value into it.
                _numberPicker.setValue(args.getInt(INDEX_KEY));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PenHelper.callOnPickerSelected(_numberPicker.getValue());
            }
        });
        builder.setView(root);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog){
        // Dismissing with back or a touch outside reports the current value, as OK does.
        PenHelper.callOnPickerSelected(_numberPicker.getValue());
    }
}
