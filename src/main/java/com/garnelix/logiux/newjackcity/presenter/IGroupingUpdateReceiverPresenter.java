package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * Receiver update screens; none of these callbacks take arguments or return values.
 */
public interface IGroupingUpdateReceiverPresenter extends IPresenter {
    void onGotItPressed(); // user confirmed he will put the speaker in update mode
    void onNextPressed(); // user pressed next in upgrade flow, we're sending the magic word
    void onClosePressed();
}
