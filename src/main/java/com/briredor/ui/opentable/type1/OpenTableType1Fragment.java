/*
 * Declares the first open-table fragment type. It adds only a factory that stores the type code 1
 * in the arguments bundle before the fragment is returned.
 */
package com.briredor.ui.opentable.type1;

import android.os.Bundle;

import com.briredor.ui.opentable.OpenTableFragment;

public class OpenTableType1Fragment extends OpenTableFragment {
    public OpenTableType1Fragment() {
        super();
    }

    public static OpenTableType1Fragment newInstance() {
        Bundle args = new Bundle();
        // The code is put under the key open_table_type and is attached through setArguments.
        args.putInt("open_table_type", 1);
        OpenTableType1Fragment fragment = new OpenTableType1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

}
