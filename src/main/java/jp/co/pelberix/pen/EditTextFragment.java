/*
 * Shows a text field in an alert dialog, preloaded with an optional message and capped at an
 * optional length, and hands the final text to PenHelper.callOnEditTextFinished. newInstance
 * stores both values in the fragment's arguments, and onCreateDialog reads them back, so the
 * dialog can be rebuilt when Android recreates the fragment. Both OK and cancel report the text as
 * it stands.
 */
package jp.co.pelberix.pen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * EditText Fragment
 */
public class EditTextFragment extends DialogFragment {

    public static final String MESSAGE_KEY = "message";
    public static final String LIMIT_KEY = "limit";

    /**
     * Created in onCreateDialog; the OK listener and onCancel read it, so they rely on the dialog
     * having been built first.
     */
    private EditText _editText = null;

    public static EditTextFragment newInstance(String message, int limit) {

        EditTextFragment fragment = new EditTextFragment();

        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        args.putInt(LIMIT_KEY, limit);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _editText = new EditText(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(LIMIT_KEY)) {
                // The length filter also cuts text set from code: with limit 8, setting "hello
                // world" leaves "hello wo".
                _editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(args.getInt(LIMIT_KEY)) });
            }

            // Set after the filter, so a message longer than the limit is cut to it as well.
            if (args.containsKey(MESSAGE_KEY)) {
                _editText.setText(args.getString(MESSAGE_KEY));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PenHelper.callOnEditTextFinished(_editText.getText().toString());
            }
        });
        builder.setView(_editText);

        return builder.create();
    }

    /**
     * Runs on cancel, for instance the back key, but not on OK; it reports whatever text is in the
     * field, just as OK does.
     */
    @Override
    public void onCancel(DialogInterface dialog){
        PenHelper.callOnEditTextFinished(_editText.getText().toString());
    }
}
