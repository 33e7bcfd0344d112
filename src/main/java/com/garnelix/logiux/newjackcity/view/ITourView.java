/*
 * Tour screen contract: show learn-more, handle the close press, or move to onboarding.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ITourView extends IView {

    void showLearnMore();

    void onClosePressed();

    void showOnboarding();
}
