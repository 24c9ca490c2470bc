/*
 * Same list screen as FineQualityContentFragment, inflated from a different layout; loading,
 * paging and click handling are all inherited.
 */
package com.briredor.ui.finequality;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredor.R;

public class FineQualityContent2Fragment extends FineQualityContentFragment {

  /**
   * Arguments are an empty Bundle; nothing in this class reads them.
   */
  public static FineQualityContent2Fragment postFirstLoad() {
    Bundle args = new Bundle();
    FineQualityContent2Fragment fragment = new FineQualityContent2Fragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inherited onViewCreated looks up refresh_layout and fine_quality_list, so this layout
    // needs views with those ids.
    return inflater.inflate(R.layout.fragment_fine_quality_content2, container, false);
  }
}
