/*
 * Declares the second open-table fragment type. It adds only a factory that stores the type code 2
 * in the arguments bundle before the fragment is returned.
 */
package com.briredor.ui.opentable.type2;

import android.os.Bundle;

import com.briredor.ui.opentable.OpenTableFragment;

public class OpenTableType2Fragment extends OpenTableFragment {
    public OpenTableType2Fragment() {
        super();
    }

    public static OpenTableType2Fragment newInstance() {
        Bundle args = new Bundle();
        // The code is put under the key open_table_type, the same key the other two type fragments
        // use.
        args.putInt("open_table_type", 2);
        OpenTableType2Fragment fragment = new OpenTableType2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

}
