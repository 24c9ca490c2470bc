package com.briredor.transaction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.briredor.AppTest;
import com.briredor.R;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the trading tests: list rows, dialogs by tag, toolbar menu items, started screens. A tall
 * screen, so that a list's rows and its load-more footer are all laid out.
 */
@Config(qualifiers = "w360dp-h2000dp")
abstract class TradeTest extends AppTest {

    /** The row view at an adapter position. */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView list, int position) {
        click(row(list, position));
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** A text of each row holding the view, in list order (the footer and empty view have none). */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View v = holder == null ? null : holder.itemView.findViewById(id);
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** A view of the dialog shown under the tag. */
    static <T extends View> T dialogView(FragmentManager fm, String tag, int id) {
        idle();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        if (dialog == null) throw new AssertionError("no dialog " + tag);
        return dialog.getDialog().findViewById(id);
    }

    static void menu(Toolbar toolbar, int itemId) {
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The class name of the next screen the activity (or the application) was asked to start. */
    static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }
}
