package base;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

/**
 * Base of the main screen's tab fragments: gives them their context and a plain error alert.
 */
public class BaseFragment extends Fragment {

    /**
     * The context the fragment's views live in; null while the fragment is detached.
     */
    public Context getViewContext() {
        return getContext();
    }

    /**
     * Shows the translated text of the given string resource in an alert with an OK button.
     * Nothing is shown once the fragment has lost its context.
     */
    public void showError(int messageId) {
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Sydalio.setMessage(builder, Sydalio.getString(getResources(), messageId));
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
