/*
 * Ties IWebView to the base Presenter type without adding any members or behaviour.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.IWebViewPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IWebView;

public class WebViewPresenter extends Presenter<IWebView> implements IWebViewPresenter {

}
