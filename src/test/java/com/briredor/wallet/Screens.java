package com.briredor.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briredor.AppTest;


/** The wallet tests' base: the dialogs and list rows of the wallet screens, as a user meets them. */
abstract class Screens extends AppTest {

    /** The dialog the activity shows under the tag. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    static void click(DialogFragment dialog, int id) {
        click(dialog.getDialog().findViewById(id));
    }

    /** Scrolls the row into view and taps it. */
    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
