// Stand-in for the PartyTrack SDK (it.partytrack.sdk.Track): keeps each payment.
package it.partytrack.sdk;

import java.util.ArrayList;
import java.util.List;

public class Track {
    public static final List<String> payments = new ArrayList<String>();

    public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
        payments.add(itemName + "," + itemPrice + "," + itemPriceCurrency + "," + itemNum);
    }
}
