package com.thread.TURBO.ui.fragment.signin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.IRBScreen.SignInForIRBDocumentActivity;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.StudyListBody;
import com.thread.TURBO.login.ResetPasswordStepLayout;
import com.thread.TURBO.login.SignInStepLayout;

import java.util.ArrayList;

import app.study2.StudyManager;

/**
 * Dialog shown when an account belongs to several studies. The chosen study becomes the current
 * study, and the screen that asked goes on with it: the sign-in step signs in, the reset-password
 * step asks for the reset code, and the portal sign-in signs in to the portal.
 */
public class StudyListFragment extends DialogFragment {

    private ArrayList<StudyListBody.Study> studies;
    private SignInStepLayout signInLayout;
    private ResetPasswordStepLayout resetPasswordLayout;
    private SignInForIRBDocumentActivity irbActivity;

    public static StudyListFragment newInstance(ArrayList<StudyListBody.Study> studies, SignInStepLayout host) {
        StudyListFragment fragment = new StudyListFragment();
        fragment.studies = studies;
        fragment.signInLayout = host;
        return fragment;
    }

    public static StudyListFragment newInstance(ArrayList<StudyListBody.Study> studies, ResetPasswordStepLayout host) {
        StudyListFragment fragment = new StudyListFragment();
        fragment.studies = studies;
        fragment.resetPasswordLayout = host;
        return fragment;
    }

    public static StudyListFragment newInstanceForIrb(ArrayList<StudyListBody.Study> studies, SignInForIRBDocumentActivity host) {
        StudyListFragment fragment = new StudyListFragment();
        fragment.studies = studies;
        fragment.irbActivity = host;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (studies == null) {
            // Made again after the device turned or the app came back: the list and the screen
            // that asked are gone, so the dialog closes; signing in again shows it anew.
            setShowsDialog(false);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        String[] labels = new String[studies.size()];
        for (int i = 0; i < studies.size(); i++) {
            labels[i] = studies.get(i).getStudyId();
        }
        AlertDialog.Builder builder = Sydalio.setTitle(new AlertDialog.Builder(requireContext()),
                Sydalio.getString(getResources(), R.string.select_study));
        builder.setItems(labels, this::onStudyPicked);
        return builder.create();
    }

    private void onStudyPicked(DialogInterface dialog, int which) {
        StudyManager.getInstance().setStudyIdField(studies.get(which).getStudyId());
        dismiss();
        if (signInLayout != null) {
            signInLayout.loginWithEmail();
        } else if (resetPasswordLayout != null) {
            resetPasswordLayout.resendEmailCode();
        } else if (irbActivity != null) {
            irbActivity.submitLogin();
        }
    }
}
