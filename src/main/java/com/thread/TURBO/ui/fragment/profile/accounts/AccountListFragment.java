package com.thread.TURBO.ui.fragment.profile.accounts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.accounts.model.Account;

import java.util.ArrayList;
import java.util.List;

import events.AccountToggleEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog of the profile's account switcher: the other accounts saved on this device, then "add
 * an account" and "sign out". The choice is posted as an AccountToggleEvent (0 switch to the
 * account, 1 add an account, 2 sign out) for the profile screen to carry out.
 */
public class AccountListFragment extends DialogFragment {

    private static final String ARG_CURRENT_USER = "current_user";

    private final List<Account> otherAccounts = new ArrayList<>();

    /**
     * @param currentUser email, or mobile number in phone sign-in, of the signed-in account, which
     *                    the list leaves out
     */
    public static AccountListFragment newInstance(String currentUser) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_USER, currentUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String currentUser = getArguments() != null ? getArguments().getString(ARG_CURRENT_USER) : null;
        otherAccounts.clear();
        List<String> labels = new ArrayList<>();
        for (Account account : MainApp.appComponents.getContentManager().getItems()) {
            if (currentUser != null && (currentUser.equalsIgnoreCase(account.getEmail())
                    || currentUser.equals(account.getMobile()))) {
                continue;
            }
            otherAccounts.add(account);
            labels.add(account.getEmail() != null ? account.getEmail()
                    : account.getMobile() != null ? account.getMobile() : account.getUsername());
        }
        labels.add(Sydalio.getString(getResources(), R.string.add_account));
        labels.add(Sydalio.getString(getResources(), R.string.sign_out));

        AlertDialog.Builder builder = Sydalio.setTitle(new AlertDialog.Builder(requireContext()),
                Sydalio.getString(getResources(), R.string.switch_account));
        builder.setItems(labels.toArray(new String[0]), this::onItemPicked);
        return builder.create();
    }

    private void onItemPicked(DialogInterface dialog, int which) {
        AccountToggleEvent event;
        if (which < otherAccounts.size()) {
            Account account = otherAccounts.get(which);
            event = new AccountToggleEvent(0, account.getEmail(), account.getUsername(), account.getMobile());
        } else if (which == otherAccounts.size()) {
            event = new AccountToggleEvent(1, null, null, null);
        } else {
            event = new AccountToggleEvent(2, null, null, null);
        }
        dismiss();
        EventBus.getDefault().post(event);
    }
}
