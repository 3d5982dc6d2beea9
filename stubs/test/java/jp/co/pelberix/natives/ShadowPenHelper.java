// Stand-in for the game's native (C++) side: a Robolectric shadow of PenHelper's native methods
// that keeps each call, with its arguments, in calls.
package jp.co.pelberix.natives;

import java.util.ArrayList;
import java.util.List;

import jp.co.pelberix.pen.PenHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PenHelper.class)
public class ShadowPenHelper {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void onTimeSet(int hourOfDay, int minute) {
        calls.add("onTimeSet " + hourOfDay + ":" + minute);
    }

    @Implementation
    protected static void onPickerSelected(int index) {
        calls.add("onPickerSelected " + index);
    }

    @Implementation
    protected static void onEditTextFinished(String text) {
        calls.add("onEditTextFinished " + text);
    }

    @Implementation
    protected static void tetherGCMTokenToPlayerId(String token) {
        calls.add("tetherGCMTokenToPlayerId " + token);
    }

    @Implementation
    protected static void inGameNotification(String message, String type, int leaderPenId) {
        calls.add("inGameNotification " + message + "," + type + "," + leaderPenId);
    }
}
