/*
 * Collects a patient's birth date, gender, ethnicity, height and weight as one step of a step
 * flow. initialize inflates and binds the layout, builds two lookup maps that turn chosen options
 * into integer identifiers, and fills the fields from a saved StepResult or, when there is none,
 * from the stored Profile. Taps on the fields open date and option dialogs that write into the
 * EditTexts, and the birth date is also kept in the static dateText. On Next, collectAnswers
 * checks the fields, posts a PatientData on the default EventBus and rebuilds the answer map,
 * which is stored in the result and handed to callbacks with ACTION_NEXT. setCallbacks must run
 * before a back event or a Next click, since both use callbacks.
 */
package com.thread.TURBO.ui.layout.spirometer;

import applogger.AppLogger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.session.PreferenceCache;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PatientData;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.LanguageUtils;
import org.talberia.backbone.utils.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class PatientInfoStepLayout extends LinearLayout implements StepLayout, View.OnClickListener
{
    /**
     * Static, so every instance shares it. It holds the birth date as "MMM dd, yyyy" text (e.g.
     * "Mar 07, 1980"), which collectAnswers parses back into a Date. It is written by the restore of
     * a saved answer, by the profile prefill and by onDateSet.
     */
    private static String dateText = "dob";
    /**
     * Localized labels for the option dialog that is open, set by showOptionDialog only when the
     * language is confirmed; onLocalizedOptionSelected indexes into it with the tapped position.
     */
    String[] options = null;
    private Context context;
    private StepResult<Object> result;
    private Map<String, Object> answers;
    private StepCallbacks callbacks;
    private Step step;
    /**
     * Maps each entry of patient_info_keys to the integer at the same index in
     * patient_info_values; collectAnswers uses it when the language is not confirmed.
     */
    private HashMap<String, Integer> valueByKey;
    /**
     * Maps localized labels to the same integers as valueByKey; the first two entries come from
     * the gender labels, the rest from the ethnicity labels.
     */
    private HashMap<String, Integer> valueByLabel;
    /**
     * These views are null until ButterKnife.bind runs in initialize.
     */
    @BindView(R.id.next_btn) Button mBtNext;
    @BindView(R.id.dob_et) EditText mEtDob;
    @BindView(R.id.gender_et) EditText mEtGender;
    @BindView(R.id.height_et) EditText mEtHeight;
    @BindView(R.id.weight_et) EditText mEtWeight;
    @BindView(R.id.ethnicity_et) EditText mEtEthnicity;
    @BindView(R.id.height_Tl) TextInputLayout mTLHeight;
    @BindView(R.id.weight_Tl) TextInputLayout mTLWeight;

    /**
     * Each constructor keeps the Context, which showError, showDatePicker and showOptionDialog use
     * to build their dialogs.
     */
    public PatientInfoStepLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public PatientInfoStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public PatientInfoStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override public View getLayout()
    {
        return this;
    }

    @Override public void initialize(Step step, StepResult result)
    {
        this.step = step;
        // A null result is replaced by a fresh StepResult for the step, so later code can call
        // result without a null check.
        this.result = result == null ? new StepResult(step) : result;

        View fitnessView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_patient_info, this, true);
        // Binding has to follow inflation, because the bound views live in the inflated layout.
        ButterKnife.bind(this, fitnessView);

        valueByKey = new HashMap<>();
        valueByLabel = new HashMap<>();

        String[] patientInfoKeys =
                Sydalio.getStringArray(getResources(), R.array.patient_info_keys);
        int[] pageIdentifiers = getResources().getIntArray(R.array.patient_info_values);
        // Keys and identifiers are paired by index. Indexes 0 and 1 take the gender labels, and
        // index i from 2 on takes ethnicity label i-2. getOptionLabels(false) returns six labels,
        // so with eight keys index 7 pairs with the sixth one. patient_info_values needs at least
        // as many entries as patient_info_keys.
        for (int i = 0; i < patientInfoKeys.length; i++)
        {
            valueByKey.put(patientInfoKeys[i], pageIdentifiers[i]);
            if (i < 2) valueByLabel.put(getOptionLabels(true)[i], pageIdentifiers[i]);
            else valueByLabel
                    .put(getOptionLabels(false)[i - 2], pageIdentifiers[i]);
        }

        // Caps the typed text at five characters, such as "180.5"; weight gets the same limit.
        mEtHeight.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        mEtWeight.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

        mBtNext.setOnClickListener(this);
        // The touch handler installs the date-picker click listener; it returns false so the
        // EditText still handles the touch and the click can fire.
        mEtDob.setOnTouchListener((view, motionEvent) -> onDobTouch(view, motionEvent));

        if (this.result.getResult() != null)
        {
            answers = (Map<String, Object>) this.result.getResult();
            // dateText takes the stored "MMM dd, yyyy" text, so a Next without a new date choice
            // parses the same value.
            dateText = (String) answers.get("dob");
            // The birth date is kept as the text collectAnswers stored.
            Sydalio.setText(mEtDob, Util.localizationDate(parseDob((String) answers.get("dob")), "edro"));
            Sydalio.setText(mEtGender, String.valueOf(answers.get("gender")));
            Sydalio.setText(mEtEthnicity, String.valueOf(answers.get("ethnicity")));
            Sydalio.setText(mEtHeight, String.valueOf(answers.get("height")));
            Sydalio.setText(mEtWeight, String.valueOf(answers.get("weight")));
        }
        else
        {
            // The profile only prefills the fields when no answer was saved before.
            Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();
            if (profile != null)
            {
                // The profile date is "yyyy-MM-dd". It is parsed and then written to dateText as
                // "MMM dd, yyyy" in the same locale that parseDob reads with; for example,
                // "1980-03-07" becomes "Mar 07, 1980" in English.
                if (!TextUtils.isEmpty(profile.getParticipantMeta().birthDate)
                        && profile.getParticipantMeta().birthDate != null)
                {
                    SimpleDateFormat sdf;
                    SimpleDateFormat spf;
                    if (!LanguageConfirmationActivity.isLanguageConfirmed())
                    {
                        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        spf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                    }
                    else
                    {
                        // The locale comes from the stored "languageCulture" preference, which
                        // defaults to "en".
                        Locale locale = LanguageUtils.getLocaleFromSelectedLanguage(
                                PreferenceCache.getPreferences(true)
                                        .getString("languageCulture", "en"));
                        sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
                        spf = new SimpleDateFormat("MMM dd, yyyy", locale);
                    }
                    try
                    {
                        final Date date = sdf.parse(profile.getParticipantMeta().birthDate);
                        Sydalio.setText(mEtDob, Util.localizationDate(date, "edro"));
                        dateText = spf.format(date);
                    }
                    catch (ParseException e)
                    {
                        // If the date cannot be parsed, it is logged and the field and dateText
                        // keep their earlier values.
                        AppLogger.errorClassThrowable(getClass(), e);
                    }
                }
                if (!TextUtils.isEmpty(profile.getParticipantMeta().gender)
                        && profile.getParticipantMeta().gender != null)
                {
                    // The comparison is case-insensitive, so "Man" also matches; any other value
                    // leaves the gender field empty.
                    switch (profile.getParticipantMeta().gender.toLowerCase())
                    {
                        case "man":
                            Sydalio.setText(mEtGender,
                                    Sydalio.getString(
                                            MainApp.appContext.getResources(),
                                            R.string.male));
                            break;
                        case "woman":
                            Sydalio.setText(mEtGender,
                                    Sydalio.getString(
                                            MainApp.appContext.getResources(),
                                            R.string.female));
                            break;
                        default:
                            AppLogger.debugClass(getClass(), "No case passed");
                            break;
                    }
                }
            }

        }

        mEtGender.setOnClickListener(this);
        mEtEthnicity.setOnClickListener(this);

        String heightHint = Sydalio.getString(getResources(), R.string.label_height) + " " + Sydalio
                .getString(getResources(), R.string.label_cm);
        String weightHint = Sydalio.getString(getResources(), R.string.label_weight) + " " + Sydalio
                .getString(getResources(), R.string.label_kg);

        mTLHeight.setHint(heightHint);
        mTLWeight.setHint(weightHint);

        // Touches that arrive while another visible window covers this view are discarded.
        setFilterTouchesWhenObscured(true);
    }

    @Override public boolean isBackEventConsumed()
    {
        // Saves the result as last stored, not the current field text, and returns false so the
        // back event is not consumed here.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ethnicity_et:
            case R.id.gender_et:
                // Gender and ethnicity share one case; the view id selects both the value array
                // and the dialog title.
                showOptionDialog(v.getId() == R.id.gender_et ?
                        Sydalio.getStringArray(getResources(), R.array.gender_values) :
                        Sydalio.getStringArray(getResources(), R.array.ethnicity_values),
                        v.getId() == R.id.gender_et ?
                                Sydalio.getString(getResources(), R.string.select_gender) :
                                Sydalio.getString(getResources(), R.string.select_ethnicity),
                        (EditText) v);
                break;
            case R.id.next_btn:
                // The answers are saved and the flow advances only when collectAnswers accepts
                // every field.
                if (collectAnswers())
                {
                    result.setResult(answers);
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                }
                else
                {
                    showError(Sydalio.getString(getResources(), R.string.fill_in_all_fields));
                }
                break;
            case R.id.height_et:
                showHeightDialog();
                break;
        }
    }

    /**
     * Shows msg in an alert whose OK button dismisses it.
     */
    public void showError(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Sydalio.setPositiveButton(Sydalio.setMessage(builder, msg),
                Sydalio.getString(getResources(), R.string.label_ok),
                ((dialog, which) -> dismissDialog(dialog, which)));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    /**
     * Each touch runs attachDatePicker again, replacing the click listener with one tied to a new
     * Calendar set to now.
     */
    private boolean onDobTouch(View view, MotionEvent motionEvent)
    {
        EditText textView = (EditText) view;

        attachDatePicker(textView);

        return false;
    }

    /**
     * This method is static because it writes the static dateText. The DatePicker's month is
     * zero-based, like Calendar.MONTH, so it is passed through unchanged. dateText gets the form
     * that parseDob reads, while the field shows Util.localizationDate's form of the same date.
     */
    private static void onDateSet(Calendar calendar, EditText textView, DatePicker datePicker,
            int year, int month, int day)
    {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        DateFormat dateFormat;
        if (LanguageConfirmationActivity.isLanguageConfirmed())
        {
            Locale locale = LanguageUtils.getLocaleFromSelectedLanguage(
                    PreferenceCache.getPreferences(true)
                            .getString("languageCulture", "en"));
            dateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
        }
        else dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

        dateText = (dateFormat).format(calendar.getTime());
        Sydalio.setText(textView, Util.localizationDate(calendar.getTime(), "edro"));
    }

    private void attachDatePicker(EditText view)
    {
        final Calendar dobCalendar = Calendar.getInstance();

        // Latest selectable birth date is 18 years before today
        Calendar maxCalendar = Calendar.getInstance();
        // For example, on the 10th of a month in year Y the limit is the 10th of that month in
        // Y-18.
        maxCalendar.set(maxCalendar.YEAR, maxCalendar.get(maxCalendar.YEAR) - 18);

        DatePickerDialog.OnDateSetListener date = (datePicker, year, month, day) -> PatientInfoStepLayout
                .onDateSet(dobCalendar, view, datePicker, year, month, day);

        view.setOnClickListener(
                (view1 -> showDatePicker(date, dobCalendar, maxCalendar, view1)));
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener date, Calendar dobCalendar,
            Calendar maxCalendar, View view1)
    {
        // The dialog opens on dobCalendar's date, and no date after maxCalendar can be picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, date,
                dobCalendar.get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH),
                dobCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private void showHeightDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_height_view, this, false);

        builder.setView(view);

        final NumberPicker feetNP = view.findViewById(R.id.feet_np);
        final NumberPicker inchNP = view.findViewById(R.id.inch_np);

        // Feet range from 3 to 8 and inches from 0 to 11.
        feetNP.setMinValue(3);
        feetNP.setMaxValue(8);
        inchNP.setMinValue(0);
        inchNP.setMaxValue(11);
        if (TextUtils.isEmpty(mEtHeight.getText()))
        {
            feetNP.setValue(feetNP.getMinValue());
            inchNP.setValue(inchNP.getMinValue());
        }
        else
        {
            // Expects the F'I" text that onHeightSet writes. For 5'11", charAt(0) is '5', which
            // gives 5, and subSequence(2, length-1) is "11", which gives 11 inches.
            char feetValue = mEtHeight.getText().toString().charAt(0);
            int numericFeetValue = Character.getNumericValue(feetValue);
            feetNP.setValue(numericFeetValue);
            String tempInchValue = String.valueOf(
                    mEtHeight.getText().subSequence(2, mEtHeight.getText().length() - 1));
            int inchValue = Integer.valueOf(tempInchValue);
            inchNP.setValue(inchValue);
        }

        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok),
                (dialog, which) -> onHeightSet(feetNP, inchNP, dialog, which));

        Dialog dialog = builder.create();
        // The dialog is not cancelable, so it closes only through its OK button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onHeightSet(NumberPicker feetNP, NumberPicker inchNP, DialogInterface dialog,
            int which)
    {
        // For example, feet 5 and inches 7 give the text 5'7".
        String heightValue = "" + feetNP.getValue() + "'" + inchNP.getValue() + "\"";
        Sydalio.setText(mEtHeight, heightValue);
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    private void showOptionDialog(String[] options, String title, EditText view)
    {
        // Once the language is confirmed, the passed array is replaced by localized labels. These
        // are the keys of valueByLabel, so collectAnswers can find the chosen text.
        if (LanguageConfirmationActivity.isLanguageConfirmed())
        {
            if (view.equals(mEtGender))
            {
                this.options = getOptionLabels(true);

            }
            else
            {
                this.options = getOptionLabels(false);
            }
        }

        androidx.appcompat.app.AlertDialog.Builder optionDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(context);

        Sydalio.setTitle(optionDialogBuilder, title);
        if (LanguageConfirmationActivity.isLanguageConfirmed())
        {
            optionDialogBuilder.setItems(
                    this.options,
                    (dialog, which) -> onLocalizedOptionSelected(view, dialog, which));
        }
        else
        {
            // Without confirmation, the passed value array is shown and written as is, and
            // collectAnswers then looks the text up in valueByKey.
            optionDialogBuilder.setItems(
                    options,
                    (dialog, which) -> onOptionSelected(view, options, dialog, which));
        }
        optionDialogBuilder.create().show();
    }

    private void onLocalizedOptionSelected(EditText textView, DialogInterface dialog, int which)
    {
        // Reads this.options at tap time; showOptionDialog resets it each time it opens, so the
        // array matches the dialog that was tapped.
        Sydalio.setText(textView, this.options[which]);
    }

    private static void onOptionSelected(EditText textView, String[] options, DialogInterface dialog,
            int which)
    {
        Sydalio.setText(textView, options[which]);
    }

    /**
     * Returns true only when all fields are non-empty and the birth date can be read. In that
     * case it publishes PatientData and
     * rebuilds answers; otherwise answers is left untouched.
     */
    private boolean collectAnswers()
    {
        Date dateOfBirth = null;
        // complete becomes true only when all five fields contain text.
        boolean complete = !TextUtils.isEmpty(mEtDob.getText()) && !TextUtils
                .isEmpty(mEtGender.getText()) && !TextUtils
                .isEmpty(mEtHeight.getText()) && !TextUtils
                .isEmpty(mEtWeight.getText()) && !TextUtils
                .isEmpty(mEtEthnicity.getText());

        if (complete)
        {
            // The date comes from dateText rather than the field, because the field shows the
            // localized display form.
            dateOfBirth = parseDob(dateText);
            if (dateOfBirth == null) return false;
            String gender = mEtGender.getText().toString();
            String ethnicity = mEtEthnicity.getText().toString();
            // Height and weight text must parse as floats, e.g. "172.5" gives 172.5f; other text
            // makes Float.parseFloat throw NumberFormatException.
            float height = Float.parseFloat(mEtHeight.getText().toString());
            float weight = Float.parseFloat(mEtWeight.getText().toString());

            // The map that turns the chosen gender and ethnicity text into identifiers follows the
            // language state. Map.get returns null for text that the map lacks.
            PatientData patientData = LanguageConfirmationActivity.isLanguageConfirmed() ?
                    new PatientData(dateOfBirth, height, weight,
                            valueByLabel.get(gender), valueByLabel.get(ethnicity)) :
                    new PatientData(dateOfBirth, height, weight,
                            valueByKey.get(gender), valueByKey.get(ethnicity));
            // Delivers the PatientData to whatever EventBus subscribers are registered for that
            // type.
            EventBus.getDefault().post(patientData);

            // A new map replaces the old one. Height and weight are stored as text and the date as
            // dateText, so initialize can restore them directly.
            answers = new HashMap<>();
            answers.put("dob", dateText);
            answers.put("gender", gender);
            answers.put("ethnicity", ethnicity);
            answers.put("height", mEtHeight.getText().toString());
            answers.put("weight", mEtWeight.getText().toString());
            // Add patient_id in answer
            answers.put("patient_id", MainApp.storageComponents.getApiClient().getParticipantId());

        }
        return complete;
    }

    /**
     * Reads a birth date written as dateText ("MMM dd, yyyy"); null when it cannot be read.
     */
    private static Date parseDob(String text)
    {
        Date dateOfBirth = null;
        // The unconfirmed case reads the English text with the legacy Date(String) constructor,
        // and the confirmed case uses the same locale and pattern that onDateSet and initialize
        // write with.
        if (!LanguageConfirmationActivity.isLanguageConfirmed())
        {
            dateOfBirth = new Date(text);
        }
        else
        {
            Locale locale = LanguageUtils.getLocaleFromSelectedLanguage(
                    PreferenceCache.getPreferences(true)
                            .getString("languageCulture", "en"));
            DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
            try
            {
                dateOfBirth = dateFormat.parse(text);
            }
            catch (ParseException e)
            {
                // On a parse failure dateOfBirth stays null.
                e.printStackTrace();
            }
        }
        return dateOfBirth;
    }

    public String[] getOptionLabels(boolean bool)
    {
        // true gives the gender labels in the order male, female; false gives six ethnicity
        // labels. The order matters, because initialize pairs them by index with
        // patient_info_values.
        if (bool)
        {
            return new String[] { Sydalio.getString(getResources(), R.string.male),
                    Sydalio.getString(getResources(), R.string.female) };
        }
        else
        {
            return new String[] { Sydalio.getString(getResources(), R.string.caucasian),
                    Sydalio.getString(getResources(), R.string.african_american),
                    Sydalio.getString(getResources(), R.string.north_east_asian),
                    Sydalio.getString(getResources(), R.string.south_east_asian),
                    Sydalio.getString(getResources(), R.string.ethnicity_other),
                    Sydalio.getString(getResources(), R.string.not_defined) };
        }
    }
}
