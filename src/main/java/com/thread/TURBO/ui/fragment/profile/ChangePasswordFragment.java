/*
 * Collects the current password and a new one typed twice, checks the new pair locally, and sends
 * the change through the API client while a progress dialog is shown. The reply closes the
 * activity on success or shows an error; the current password itself is only checked by the
 * backend.
 */
package com.thread.TURBO.ui.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.utils.ObservableUtils;

import base.BaseFragment;

/**
 * The change-password form that ChangePasswordActivity creates by the name the event tracker
 * gives: the current password and the new one twice; the study backend changes it.
 */
public class ChangePasswordFragment extends BaseFragment {

    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentPassword = view.findViewById(R.id.current_password);
        newPassword = view.findViewById(R.id.new_password);
        confirmPassword = view.findViewById(R.id.confirm_password);
        view.findViewById(R.id.submit).setOnClickListener(v -> submit());
    }

    /**
     * The new password must be given and typed the same twice; then the change is sent.
     */
    private void submit() {
        String password = newPassword.getText().toString();
        // An empty new password or a mismatch both show the same error on the confirmation field
        // and send nothing; the current password is not checked here.
        if (password.isEmpty() || !password.equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(Sydalio.getString(getResources(), R.string.error_confirm_password));
            return;
        }
        Util.showProgressDialog(getContext(), Sydalio.getString(getResources(), R.string.progress_message), false);
        MainApp.storageComponents.getApiClient().changePassword(currentPassword.getText().toString(), password)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onPasswordChanged, error -> onPasswordChangeError());
    }

    private void onPasswordChanged(DataResponse response) {
        Util.hideProgressDialog();
        // A reply that is not a success is taken as a wrong current password, and the activity
        // stays open for another try.
        if (response.isSuccess()) {
            Toast.makeText(getContext(), Sydalio.getString(getResources(), R.string.password_updated), Toast.LENGTH_LONG).show();
            requireActivity().finish();
        } else {
            showError(R.string.error_current_password);
        }
    }

    /**
     * A failed request, as opposed to a refused one, reports a server problem; both paths hide the
     * progress dialog first.
     */
    private void onPasswordChangeError() {
        Util.hideProgressDialog();
        showError(R.string.label_server_problem);
    }
}
