/*
 * Shows a closing screen for a step flow with one button. For a step whose identifier is
 * "VerificationConfirmationStep", initialize switches the title, image and button text and keeps
 * the step's email, phone number and code. Pressing the button then has a presenter sign in with
 * those values. The presenter reports back through showLoading, hideLoading, the message and error
 * methods and navigateToHome, which saves the step and moves on. For any other step the button
 * saves it with ACTION_NEXT straight away. initialize must run, and setCallbacks must be called,
 * before the button or the back key is used.
 */
package com.thread.TURBO.ui.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;
import com.thread.widget.DocumentSubmitBar;

import app.session.ResourceUtils;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Thank-you step layout; on the verification confirmation step it signs the user in
 * with the verified details.
 */
public class ThankyouStepLayout extends RelativeLayout
        implements StepLayout, VerificationCodeSignUpView {

    private StepCallbacks callbacks;
    private StepResult stepResult;
    private Step step;
    private Context context;
    private DocumentSubmitBar submitBar;
    /**
     * These three values are filled only for the verification step and passed unchanged to signIn.
     */
    private String verificationCode,email,phoneNumber;
    /**
     * Created only for the verification step; submitStep uses it only in that branch, so it stays
     * null otherwise.
     */
    private VerificationCodeSignUpPresenter presenter;
    private VerificationConfirmationStep verificationStep;

    @BindView(R.id.progress)
    View mProgressBar;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.image)
    ImageView mImage;

    /**
     * Matches the identifier string exactly and needs a non-null identifier.
     */
    private boolean isVerificationStep(Step mStep) {
        return mStep.getIdentifier().equals("VerificationConfirmationStep");
    }

    public ThankyouStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ThankyouStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ThankyouStepLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void hideProgressBar(){
        mProgressBar.setVisibility(View.GONE);
    }


    private void onNextClicked(Step mStep, View view) {
            submitStep(mStep);
    }


    @Override
    public void onVerified() {

    }

    /**
     * The bar is made visible at alpha 0, so the fade in showLoading starts from transparent
     * instead of briefly showing at full opacity.
     */
    private void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setAlpha(0f);
    }

    /**
     * Verification steps wait for the presenter, which reaches navigateToHome once sign-in
     * succeeds; other steps move on at once with no result attached.
     */
    private void submitStep(Step mStep) {

        if (isVerificationStep(mStep)) {
            presenter.signIn(email,phoneNumber,verificationCode);
        }
        else {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, mStep, null);
        }
    }


    @Override
    public void showMessage(String message) {

        // The builder uses the context stored by the constructor, and its OK button closes the
        // dialog.
        androidx.appcompat.app.AlertDialog.Builder dialog = Sydalio.setMessage(new androidx.appcompat.app.AlertDialog.Builder(context), message);
        dialog = Sydalio.setPositiveButton(dialog, Sydalio.getString(getResources(), R.string.label_ok), ThankyouStepLayout::dismissDialog);
        dialog.create().show();

    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    @Override
    public void showLoading() {
        // The start action makes the bar visible at alpha 0 just before the fade to 1 begins.
        mProgressBar.animate().alpha(1f).withStartAction(() -> showProgressBar());
    }

    @Override
    public void hideLoading() {
        // Once the fade to 0 ends the bar is set to GONE, so it no longer takes up layout space.
        mProgressBar.animate().alpha(0f).withEndAction(() -> hideProgressBar());

    }

    @Override
    public void showInfo(String message) {

    }

    @Override
    public void showToast(String errorMessage) {

    }


    @Override
    public View getLayout() {
        return this;
    }


    @Override
    public void initialize(Step mStep, StepResult result) {
        this.step = mStep;
        // A missing result is replaced by a new one for this step, so navigateToHome always has a
        // result object to write into.
        this.stepResult = (result == null ? new StepResult<>(mStep) : result);
        if (isVerificationStep(mStep)) {
            // Any step carrying this identifier must be a VerificationConfirmationStep, or this
            // cast throws.
            verificationStep = (VerificationConfirmationStep) mStep;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true adds the layout to this view and returns this view, and
        // ButterKnife then binds the annotated fields from it.
        View view = inflater.inflate(R.layout.layout_thankyou, this, true);
        ButterKnife.bind(this, view);

         submitBar = view.findViewById(R.id.startBtn);
        submitBar.hideDivider();
        submitBar.hideTopDivider();
        submitBar.setNextButtonVisible();
        submitBar.setNextActionViewEnabled(true);
        // The start title is the default; the verification branch below replaces it with the
        // continue label.
        submitBar.setNextButtonTitle(ResourceUtils.getFormattedString(R.string.start));
        submitBar.getNextActionView().setOnClickListener(v -> onNextClicked(mStep, v));
        // Touches are dropped while another window covers this one.
        setFilterTouchesWhenObscured(true);
        if (isVerificationStep(mStep)) {
            // The presenter gets this view as its callback target for loading, errors and
            // navigation.
            presenter = new VerificationCodeSignUpPresenterImpl(context);
            presenter.setView(this);
            email = verificationStep.getEmail();
            phoneNumber = verificationStep.getPhoneNumber();
            verificationCode = verificationStep.getVerificationCode();
            mImage.setImageResource(R.drawable.checkboxselected);
            Sydalio.setText(mTitle, ResourceUtils.getFormattedString(R.string.label_verification_confirmation));
            submitBar.setNextButtonTitle(ResourceUtils.getFormattedString(R.string.label_continue));

        }
    }

    /**
     * Back always saves the step with ACTION_PREV and still returns false.
     */
    @Override
    public boolean isBackEventConsumed() {
            callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public boolean isViewAttached() {
        // Reports the view as unattached when no network is available, and shows the no-internet
        // message first.
        if (!Util.isNetworkAvailable(context)) {
            showMessage(ResourceUtils.getFormattedString(R.string.no_internet));
            return false;
        }
        return true;
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void showEmailError(String error) {
        // Returns silently without a context; unlike the other dialogs, this one uses the
        // framework AlertDialog.
        if (context == null)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder = Sydalio.setMessage(alertDialogBuilder, error);
        alertDialogBuilder = Sydalio.setPositiveButton(alertDialogBuilder, Sydalio.getString(
                getResources(), R.string.label_ok), ThankyouStepLayout::dismissAlert);
        alertDialogBuilder.create().show();
    }

    @Override
    public void showPasswordError(String error) {
        // The dialog cannot be cancelled, so only its button closes it; the handler does nothing,
        // but alert buttons dismiss the dialog by default.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        Sydalio.setMessage(alertDialogBuilder, error);
        Sydalio.setPositiveButton(alertDialogBuilder, Sydalio.getString(
                getResources(), R.string.label_ok), ThankyouStepLayout::ignoreClick);
        Dialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    public void showPhoneError(String error) {
        //Not used in this view
    }


    @Override
    public void navigateToNext() {

    }

    public Boolean getLegacyLoginStatus() {
        return null;
    }

    public void setLegacyLoginStatus(Boolean legacyUserType) {

    }

    public String getCurrentUserEmail() {
        return null;
    }

    private static void dismissAlert(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void ignoreClick(DialogInterface dialog, int id) {
        //Do nothing
    }

    /**
     * Runs after a successful sign-in: loading is hidden, the verification step records
     * change_email as false, and the step is saved with ACTION_NEXT and its result.
     */
    @Override
    public void navigateToHome() {
        hideLoading();
        if (isVerificationStep(step)) {

            stepResult.setResultForIdentifier("change_email", false);
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

}
