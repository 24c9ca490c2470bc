/*
 * Checks the trade records filter. The list first shows the tester's three records; each type
 * picked in the toolbar popup then narrows it, down to the empty state. pickType opens the popup,
 * checks that it has eight types, taps one and returns the popup's list; the popup must close on
 * that tap.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.briredor.R;
import com.briredor.ui.transaction.record.TransactionRecordsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** My trade records, filtered by status. */
public class RecordsTest extends TradeTest {

    @Test
    public void recordsAreFilteredByTheStatusPickedInThePopup() throws Exception {
        login("tester", "123456");
        TransactionRecordsActivity records = start(TransactionRecordsActivity.class);
        RecyclerView list = records.findViewById(R.id.transaction_record_list);
        waitFor(() -> column(list, R.id.title).size() == 3);
        assertEquals(Arrays.asList("官渡小兵号", "消消乐园三百关存档号", "星辰S11满级号"), column(list, R.id.title));
        assertEquals(Arrays.asList(records.getString(R.string.auditing), records.getString(R.string.selling),
                records.getString(R.string.bought)), column(list, R.id.record_status));

        // Position 6 is the bought type, so only the one bought record should remain.
        RecyclerView types = pickType(records, 6); // bought
        assertEquals(records.getString(R.string.bought), rowText(types, 6, R.id.type));
        waitFor(() -> column(list, R.id.title).equals(Collections.singletonList("星辰S11满级号")));

        types = pickType(records, 2); // on sale
        assertTrue(row(types, 6).findViewById(R.id.type).isSelected()); // the popup marks the filter in use
        waitFor(() -> column(list, R.id.title).equals(Collections.singletonList("消消乐园三百关存档号")));

        // No record has the sale-cancelled type, so the list empties and the no-records text
        // appears.
        pickType(records, 5); // sale cancelled: none
        waitFor(() -> column(list, R.id.title).isEmpty() && shows(records, records.getString(R.string.no_bill_records)));
    }

    /** Opens the filter popup from the toolbar and taps the type at the position; returns the popup's list. */
    private static RecyclerView pickType(TransactionRecordsActivity records, int position) throws Exception {
        // Pauses before each toolbar tap. Each call reads the popup as the latest one shown, so it
        // sees the popup this tap opened.
        Thread.sleep(600);
        menu(toolbar(records), R.id.screening);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView types = popup.getContentView().findViewById(R.id.transaction_type_list);
        assertEquals(8, types.getAdapter().getItemCount());
        clickRow(types, position);
        // The popup must close by itself once a type is tapped.
        assertFalse(popup.isShowing());
        return types;
    }
}
