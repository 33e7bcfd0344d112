/*
 * Declares an abstract RecyclerView adapter base that only supplies four consecutive view-type
 * constants, valued 0 through 3, for subclasses to return and switch on.
 */
package com.garnelix.logiux.newjackcity.ui.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SpeakersViewAdapter extends RecyclerView.Adapter {

  //
  // Member Variables
  //

  public static final int TYPE_GROUP                = 0;
  public static final int TYPE_MY_SPEAKER           = TYPE_GROUP + 1;
  public static final int TYPE_NEW_SPEAKER          = TYPE_MY_SPEAKER + 1;
  public static final int TYPE_GUEST_SPEAKER        = TYPE_NEW_SPEAKER + 1;

}
