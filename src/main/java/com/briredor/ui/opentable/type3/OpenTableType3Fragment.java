/*
 * Declares the third open-table fragment type. It adds only a factory that stores the type code 3
 * in the arguments bundle before the fragment is returned.
 */
package com.briredor.ui.opentable.type3;

import android.os.Bundle;

import com.briredor.ui.opentable.OpenTableFragment;

public class OpenTableType3Fragment extends OpenTableFragment {
    public OpenTableType3Fragment() {
        super();
    }

    public static OpenTableType3Fragment newInstance() {
        Bundle args = new Bundle();
        // The code is put under the key open_table_type, the same key the other two type fragments
        // use.
        args.putInt("open_table_type", 3);
        OpenTableType3Fragment fragment = new OpenTableType3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

}
