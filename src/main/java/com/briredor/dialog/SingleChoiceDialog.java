/*
 * Lists the labels of parcelable items in a MaterialDialogs single-choice list and reports the
 * tapped item to a listener. newInstance stores the items and the current choice in the arguments.
 * onCreate turns the current choice into an index by equality, and onCreateDialog uses that index
 * to preselect a row.
 */
package com.briredor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 单选对话框
 */
public class SingleChoiceDialog extends DialogFragment {

    private List<SingleChoiceItem> items;
    /**
     * -1 means no row is preselected.
     */
    private int selectedIndex = -1;

    private OnItemSelectedListener itemSelectedListener;

    /**
     * The list is cast to ArrayList to fit the Bundle, so callers must pass an ArrayList or the
     * cast throws ClassCastException. selectedItem may be null, which means no preselection.
     */
    public static SingleChoiceDialog newInstance(List<SingleChoiceItem> items, SingleChoiceItem selectedItem) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("items", (ArrayList<? extends Parcelable>) items);
        arguments.putParcelable("selected_item", selectedItem);
        SingleChoiceDialog fragment = new SingleChoiceDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList("items");
            SingleChoiceItem selectedItem = getArguments().getParcelable("selected_item");
            // Example: items [A, B, C] with selectedItem equal to B give index 1. If no item is
            // equal, the index stays -1. When several items are equal, the loop keeps the last
            // one.
            if (selectedItem != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (Objects.equals(items.get(i), selectedItem)) {
                        selectedIndex = i;
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels are built in item order, so a list position maps straight back to
        // items.get(position).
        List<CharSequence> labels = new ArrayList<>();
        for (SingleChoiceItem item : items) {
            labels.add(item.getLabel());
        }
        return new MaterialDialog.Builder(getContext())
                .items(labels)
                .itemsColor(Color.BLACK)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The listener receives the item object from the same list the labels came
                        // from, not just its label.
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelected(items.get(position));
                        }
                        return true;
                    }
                })
                .build();
    }

    public SingleChoiceDialog setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
        return this;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SingleChoiceItem item);
    }

}
