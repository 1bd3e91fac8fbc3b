/*
 * Shows the date, time and site address of an in-person visit as one step of a task flow, and
 * opens a map when the address is tapped. Call initialize first: it inflates the layout, finds the
 * views, creates the repository and addressBuilder, and shows the date and time from cached
 * appointment data. It then starts the address request. That request's callbacks hide the progress
 * bar and show either the joined address, a grey placeholder, or an error dialog. showAddress and
 * onClick share addressBuilder and address. Both the Next button and back send their result
 * through the StepCallbacks given to setCallbacks, so setCallbacks must run before any tap or back
 * press.
 */
package com.thread.TURBO.ui.layout.telehealth;

import applogger.AppLogger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.SiteTeamVisitActivity;
import com.thread.TURBO.utils.Util;

import java.util.Date;

import app.network.ApiCallback;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

public class SiteTeamViewLocationStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private StepCallbacks callbacks;
    private Step step;
    private StepResult result;
    /**
     * Set only when showAddress builds non-empty text, and then passed to the hosting activity's
     * map call in onClick.
     */
    private String address;
    private TeleHealthRepository repository;
    /**
     * Created once in initialize and only appended to after that, so its text builds up across
     * showAddress calls.
     */
    private StringBuilder addressBuilder;
    private TextView addressText,addressTitle, visitDateTime;
    private ProgressBar progressBar;
    /**
     * Set only by the one-argument constructor. The other two constructors leave it null, and in
     * that case showErrorDialog shows nothing.
     */
    private Context context;

    public SiteTeamViewLocationStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SiteTeamViewLocationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiteTeamViewLocationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the appointment status already held by the resource manager, with no network call, and
     * passes visitTime to Date as a millisecond timestamp. The date and time are formatted
     * separately so each can be localized on its own.
     */
    private void getDateAndTimeForVisit() {
        TeleHealthAppointmentStatusResponse appointmentStatusResponse = MainApp.appComponents.getResourceManager().getAppointmentStatus();
        String datetime = Util.localizationDate(new Date(appointmentStatusResponse.visitTime), "telehealth");
        String time = Util.localizationTime(new Date(appointmentStatusResponse.visitTime));

        String at;
        // "at" is looked up through Sydalio only while localization is enabled. Otherwise the
        // English word is used as is.
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            at = Sydalio.getString("LABEL_AT", "at");
        } else {
            at = "at";
        }

        // The result is two lines, the date and then for example "at 10:30 AM", with the time
        // taken from the same visitTime.
        Sydalio.setText(visitDateTime, datetime + "\n" + at + " " + time);
    }

    /**
     * Starts the asynchronous address fetch. Every outcome hides the progress bar. Failure and
     * error messages go to a non-cancelable dialog. A null success body hides the title with
     * INVISIBLE, which keeps its space in the layout, and shows the grey placeholder.
     */
    private void getVisitAddress() {
        repository.getInpersonSiteAddress(new ApiCallback<InpersonSiteAddress>() {
            @Override
            public void onFailure(CharSequence message) {
                AppLogger.error("VISITADDRESS ", "message " + message);
                progressBar.setVisibility(View.GONE);

                // Calls toString on the message, so the failure callback must pass a non-null
                // message.
                showErrorDialog(message.toString());
            }

            @Override
            public void onSuccess(InpersonSiteAddress inpersonSiteAddress) {
                if (inpersonSiteAddress != null) {
                    progressBar.setVisibility(View.GONE);
                    showAddress(inpersonSiteAddress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    addressTitle.setVisibility(INVISIBLE);
                    Sydalio.setText(addressText, R.string.no_address_found);
                    addressText.setTextColor(getResources().getColor(R.color.th_text_light_grey));

                }
            }

            @Override
            public void onError(Throwable t) {
                // Logs a fixed text and not the throwable. Here getClass() is the anonymous
                // ApiCallback's class, not this layout.
                AppLogger.errorClass(getClass(), "Throwable message");
                progressBar.setVisibility(View.GONE);

                showErrorDialog(t.getMessage());
            }
        });
    }

    /**
     * Joins the non-empty parts in a fixed order: address, city, state, country, zipcode. Each
     * part after the first gets a ", " prefix only if the builder already has text, so missing
     * leading parts leave no leading comma. For example, an empty address with city "Springfield",
     * state "IL" and zipcode "62701" gives "Springfield, IL, 62701". The title changes only when
     * name is non-empty.
     */
    private void showAddress(InpersonSiteAddress address) {

        if(!TextUtils.isEmpty(address.name))
            Sydalio.setText(addressTitle,address.name);

        if (!TextUtils.isEmpty(address.address)) {
            addressBuilder.append(address.address);
        }
        if (!TextUtils.isEmpty(address.city)) {
            if (!TextUtils.isEmpty(addressBuilder))
                addressBuilder.append(", " + address.city);
            else
                addressBuilder.append(address.city);
        }
        if (!TextUtils.isEmpty(address.state)) {
            if (!TextUtils.isEmpty(addressBuilder))
                addressBuilder.append(", " + address.state);
            else
                addressBuilder.append(address.state);
        }
        if (!TextUtils.isEmpty(address.country)) {
            if (!TextUtils.isEmpty(addressBuilder))
                addressBuilder.append(", " + address.country);
            else
                addressBuilder.append(address.country);
        }
        if (!TextUtils.isEmpty(address.zipcode)) {
            if (!TextUtils.isEmpty(addressBuilder))
                addressBuilder.append(", " + address.zipcode);
            else
                addressBuilder.append(address.zipcode);
        }

        // Non-empty text is shown and copied into address, which turns on the tap-to-map path in
        // onClick.
        if (!TextUtils.isEmpty(addressBuilder)) {
            Sydalio.setText(addressText, addressBuilder);
            this.address = addressBuilder.toString();
        }
        // When every part was empty, address stays unset and the placeholder is shown in light
        // grey.
        if (TextUtils.isEmpty(addressBuilder)) {
            Sydalio.setText(addressText, R.string.no_address_found);
            addressText.setTextColor(getResources().getColor(R.color.th_text_light_grey));

        }

    }

    /**
     * The dialog cannot be cancelled, so it closes only through the OK button, which calls
     * dismissDialog.
     */
    public void showErrorDialog(String message) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Sydalio.setPositiveButton(Sydalio.setMessage(builder, message), Sydalio.getString(getResources(), R.string.label_ok), SiteTeamViewLocationStepLayout::dismissDialog).setCancelable(false).create().show();
        }
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step s, StepResult result) {
        this.step = s;
        // A null result is replaced with a fresh StepResult for the step. No branch stores it back
        // to the callbacks, because both save calls pass null.
        this.result = result != null ? result : new StepResult<>(step);

        repository = MainApp.repositoryProvider.getTaskRepo();

        // Must exist before getVisitAddress runs, since the success callback appends to it.
        addressBuilder = new StringBuilder();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View rootView = inflater.inflate(R.layout.layout_inperson_viewlocation, this, true);
        addressText = rootView.findViewById(R.id.txt_address);
        addressTitle = rootView.findViewById(R.id.txt_address_title);
        visitDateTime = rootView.findViewById(R.id.txt_visit_date_time);
        progressBar = rootView.findViewById(R.id.progressBar);
        addressText.setOnClickListener(this::onClick);
        Button nextBt = rootView.findViewById(R.id.btn_visit_next);
        nextBt.setOnClickListener(this::onClick);

        // Runs at once from cached data, while the address arrives later through the callbacks.
        getDateAndTimeForVisit();

        getVisitAddress();

        // Drops touches that arrive while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    /**
     * Always takes the back press itself and asks the flow to go to the previous step with no
     * result.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_visit_next) {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
        }

        // Opens the map only after a non-empty address has been built. Before that, or with the
        // placeholder shown, tapping the text does nothing. The cast needs a SiteTeamVisitActivity
        // context.
        if (v.getId() == R.id.txt_address && !TextUtils.isEmpty(addressBuilder)) {
            ((SiteTeamVisitActivity) context).openMap(address);
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
