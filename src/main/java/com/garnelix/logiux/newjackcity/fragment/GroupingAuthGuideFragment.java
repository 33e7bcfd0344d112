/*
 * A guide screen that reuses the manual grouping guide's behaviour with its own layout and body
 * text, and adds a close cross that acts like the back button.
 */
package com.garnelix.logiux.newjackcity.fragment;

import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;

public class GroupingAuthGuideFragment extends ManualGroupingGuideFragment {

  public static GroupingAuthGuideFragment newInstance() {
    return new GroupingAuthGuideFragment();
  }

  @OnClick(R.id.closeCross)
  public void onCloseButtonPressed() {
    close();
  }

  public void close() {
    // Skips the back press when the fragment is not attached, since getActivity() could then
    // return null.
    if (isAdded()) {
      getActivity().onBackPressed();
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_grouping_auth_guide;
  }

  @Override
  protected int getBodyStringResId() {
    return R.string.party_up_auth_guide_body;
  }
}
