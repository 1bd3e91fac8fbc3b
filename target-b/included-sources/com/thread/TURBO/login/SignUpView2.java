package com.thread.TURBO.login;

import base.LoadingView;

import com.thread.TURBO.model.LanguageCountryModel;

/**
 * View interactions for sign up
 */
public interface SignUpView2 extends LoadingView {

    // Email field error
    void showEmailError(String error);

    /**
     * Hide keyboard
     */
    void hideKeyboard();

    /**
     * Redeclared without change from LoadingView. One implementing method satisfies both
     * interfaces.
     */
    @Override
    void showLoading();

    @Override
    void hideLoading();

    void showProgress();

    void showPhoneNumber(String mobile);

    boolean isLanguageChanged();

    void showEmptyState();

    void setLanguage(String languageId, LanguageCountryModel.LanguagesBean language);

    void showLanguageList();

    void showPhone(String s);

    void showCountryCode(String countryCode);
}
