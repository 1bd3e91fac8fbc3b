/*
 * Shows the date, time and site address of an in-person visit as one step of a task flow, and
 * opens a map when the address is tapped. initialize must run first: it inflates the layout, finds
 * the views, creates the repository and addressBuilder, fills in the date and time from cached
 * appointment data, and starts the address request. The request's callbacks hide the progress bar
 * and show the joined address, a grey placeholder, or an error dialog. addressBuilder and address
 * are shared by showAddress and onClick. The Next button and back both report through the
 * StepCallbacks passed to setCallbacks, and tapping the address calls the hosting
 * TeleHealthActivity.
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
import com.thread.TURBO.ui.TeleHealthActivity;
import com.thread.TURBO.utils.Util;

import java.util.Date;

import app.network.ApiCallback;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

public class ViewLocationStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private StepCallbacks callbacks;
    private Step step;
    private StepResult result;
    /**
     * Set only when showAddress builds non-empty text. onClick hands it to the activity's map
     * call.
     */
    private String address;
    private TeleHealthRepository repository;
    /**
     * Created once in initialize and then only appended to, so its text builds up across
     * showAddress calls.
     */
    private StringBuilder addressBuilder;
    private TextView addressText, addressTitle, visitDateTime;
    private ProgressBar progressBar;
    /**
     * Only the one-argument constructor sets this. With the other two constructors it stays null,
     * and showErrorDialog then shows nothing.
     */
    private Context context;

    public ViewLocationStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ViewLocationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLocationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the appointment status already held by the resource manager, with no network call, and
     * gives visitTime to Date as a millisecond timestamp. The date and time are localized as
     * separate strings.
     */
    private void getDateAndTimeForVisit() {
        TeleHealthAppointmentStatusResponse appointmentStatusResponse = MainApp.appComponents.getResourceManager().getAppointmentStatus();
        String datetime = Util.localizationDate(new Date(appointmentStatusResponse.visitTime), "telehealth");
        String time = Util.localizationTime(new Date(appointmentStatusResponse.visitTime));

        String at;
        // The connecting word is localized only after the language has been confirmed. Before that
        // it is the literal "at".
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            at = Sydalio.getString("LABEL_AT", "at");
        } else {
            at = "at";
        }

        // Produces two lines, the date and then for example "at 10:30 AM".
        Sydalio.setText(visitDateTime, datetime + "\n" + at + " " + time);
    }

    /**
     * Starts the asynchronous address request. Each outcome hides the progress bar. Failure and
     * error open a non-cancelable dialog. A null success body hides the title with INVISIBLE,
     * which keeps its space, and shows the grey placeholder.
     */
    private void getVisitAddress() {
        repository.getInpersonSiteAddress(new ApiCallback<InpersonSiteAddress>() {
            @Override
            public void onFailure(CharSequence message) {
                AppLogger.error("VISITADDRESS ", "message " + message);
                progressBar.setVisibility(View.GONE);

                // Needs a non-null message, since toString is called on it.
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
                // Logs a fixed text rather than the throwable. getClass() here is the anonymous
                // callback's class.
                AppLogger.errorClass(getClass(), "Throwable message");
                progressBar.setVisibility(View.GONE);

                showErrorDialog(t.getMessage());
            }
        });
    }

    /**
     * Appends the non-empty parts in the order address, city, state, country, zipcode. A ", " is
     * added before a part only when the builder already has text. For example, empty address and
     * city with state "IL" and country "US" gives "IL, US". The title is set only when name is
     * non-empty.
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

        // Shows the joined text and stores it in address, which turns on the tap-to-map path.
        if (!TextUtils.isEmpty(addressBuilder)) {
            Sydalio.setText(addressText, addressBuilder);
            this.address = addressBuilder.toString();
        }
        // With every part empty, address is left unset and the placeholder is drawn in light grey.
        if (TextUtils.isEmpty(addressBuilder)) {
            Sydalio.setText(addressText, R.string.no_address_found);
            addressText.setTextColor(getResources().getColor(R.color.th_text_light_grey));

        }

    }

    /**
     * Cannot be cancelled. Only the OK button, through dismissDialog, closes it.
     */
    public void showErrorDialog(String message) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Sydalio.setPositiveButton(Sydalio.setMessage(builder, message), Sydalio.getString(getResources(), R.string.label_ok), ViewLocationStepLayout::dismissDialog).setCancelable(false).create().show();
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
        // A null result becomes a fresh StepResult for the step. Neither save call sends it, since
        // both pass null.
        this.result = result != null ? result : new StepResult<>(step);

        repository = MainApp.repositoryProvider.getTaskRepo();

        // Must be created before getVisitAddress, because the success callback appends to it.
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

        getDateAndTimeForVisit();

        getVisitAddress();

        // Drops touches that arrive while another window covers this view.
        this.setFilterTouchesWhenObscured(true);
    }

    /**
     * Always consumes back and asks the flow for the previous step with no result.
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

        // Only an already built, non-empty address opens the map. The cast requires a
        // TeleHealthActivity context.
        if (v.getId() == R.id.txt_address && !TextUtils.isEmpty(addressBuilder)) {
            ((TeleHealthActivity) context).openGoogleMap(address);
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
