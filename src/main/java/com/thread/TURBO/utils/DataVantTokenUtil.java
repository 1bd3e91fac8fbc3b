/*
 * Builds one token entry per token definition in the stored registration model, filling each
 * entry's value from the participant's personal details. Each definition's field is a
 * '+'-separated list of part names. The first pass collects those names once each and copies the
 * matching participant value, or a piece of it, into the static fields. The second pass matches
 * each definition's whole field text against a fixed set of layouts and joins those fields with "
 * + " into the value. The static fields are shared across calls and never reset, so a part not
 * named in this call keeps whatever an earlier call stored.
 */
package com.thread.TURBO.utils;

import applogger.AppLogger;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.ParticipantMeta;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.RegistrationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;

import applogger.LogTags;

public class DataVantTokenUtil {

    // Token parts taken from the participant, combined below into the token values
    private static String firstName = null, lastName = null, email = null, phoneNumber = null,
            first_3CharOf_FirstName = null, dobMonth = null, dobYear = null,
            first_initialOf_FirstName = null, dob = null, gender = null, address = null, zip2 = null, zip3 = null, zip5 = null;

    /**
     * Parses yyyy-MM-dd and rewrites it as MM/dd/yyyy in a US locale. If parsing throws
     * ParseException, the error is logged and the input string is returned unchanged.
     */
    public static String convertDOBFormat(String oldDate) {
        String newDateString = oldDate;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(oldDate);

            Locale usa = new Locale.Builder().setLanguage("en").setRegion("US").build();
            sdf = new SimpleDateFormat("MM/dd/yyyy", usa);

            Objects.requireNonNull(d);
            newDateString = sdf.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
            AppLogger.error(LogTags.DATA_VANT_TOKEN, e.toString());
        }
        return newDateString;
    }

    /**
     * Returns entries in definition order, each copying field, key and type. Context is used only
     * to load the registration model.
     */
    public static ArrayList<DataVantTokensMeta> dataVantTokensValidations(ParticipantMeta participantMeta, Context context) {
        RegistrationModel registrationModel = (RegistrationModel) MainApp.storageComponents.getResourceProvider().getRegistrationResource().create(context);

        ArrayList<DataVantTokensMeta> dataVantTokenFinalReadyArrayList = new ArrayList<>();
        ArrayList<String> dataVantTokenArrayList = new ArrayList<>();

        // Collect every part named in the token fields, without duplicates
        for (int p = 0; p < registrationModel.dataVantTokens.size(); p++) {
            // The split is on a literal plus, and trimming drops the spaces around it, so "Last
            // Name  + First Name" yields "Last Name" and "First Name".
            String[] tokenField = registrationModel.dataVantTokens.get(p).field.split("\\+");
            for (String s : tokenField) {
                String de = s.trim();
                dataVantTokenArrayList.add(de);
            }
        }

        // A LinkedHashSet drops repeated part names but keeps their first-seen order, so each part
        // is read from the participant once.
        LinkedHashSet<String> set = new LinkedHashSet<>(dataVantTokenArrayList);
        dataVantTokenArrayList.clear();
        dataVantTokenArrayList.addAll(set);

        for (int i = 0; i < dataVantTokenArrayList.size(); i++) {
            // Most part names must match exactly. The first-initial and ZIP names use
            // equalsIgnoreCase, so the layout text "1st Initial of First Name" still matches "1st
            // initial of First Name".
            if ("FirstName".equals(dataVantTokenArrayList.get(i)) || "First Name".equals(dataVantTokenArrayList.get(i))) {
                firstName = participantMeta.firstName;
            }
            if ("LastName".equals(dataVantTokenArrayList.get(i)) || "Last Name".equals(dataVantTokenArrayList.get(i))) {
                lastName = participantMeta.lastName;
            }
            if ("Email".equals(dataVantTokenArrayList.get(i))) {
                email = participantMeta.email;
            }
            if ("CellPhone".equals(dataVantTokenArrayList.get(i))) {
                // The country code and number are joined with no separator. If either is null on
                // the participant, both come from the stored profile instead.
                if (participantMeta.countryCode != null && participantMeta.phoneNumber != null) {
                    phoneNumber = participantMeta.countryCode + participantMeta.phoneNumber;
                } else {
                    Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();
                    phoneNumber = profile.getParticipantMeta().countryCode + profile.getParticipantMeta().phoneNumber;
                }
            }
            if ("1st 3 Characters of First Name".equals(dataVantTokenArrayList.get(i))) {
                try {
                    // Names shorter than three characters make substring throw, and the catch
                    // keeps the whole name, e.g. "Al" stays "Al". A null name is also caught and
                    // stays null.
                    first_3CharOf_FirstName = participantMeta.firstName.substring(0, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    first_3CharOf_FirstName = participantMeta.firstName;
                }
            }
            if ("Birth Month".equals(dataVantTokenArrayList.get(i))) {
                dobMonth = participantMeta.dobMonth;
            }
            if ("Birth Year".equals(dataVantTokenArrayList.get(i))) {
                dobYear = participantMeta.dobYear;
            }
            if ("1st initial of First Name".equalsIgnoreCase(dataVantTokenArrayList.get(i))) {
                try {
                    // An empty name makes substring(0, 1) throw, so the initial becomes the empty
                    // name itself.
                    first_initialOf_FirstName = participantMeta.firstName.substring(0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    first_initialOf_FirstName = participantMeta.firstName;
                }
            }
            if ("DOB".equals(dataVantTokenArrayList.get(i))) {
                // DOB is stored already converted to MM/dd/yyyy, which is the form every layout
                // below joins in.
                dob = convertDOBFormat(participantMeta.birthDate);
            }
            if ("Gender".equals(dataVantTokenArrayList.get(i))) {
                gender = participantMeta.gender;
            }
            if ("Address".equals(dataVantTokenArrayList.get(i))) {
                address = participantMeta.address;
            }
            if ("ZIP2".equalsIgnoreCase(dataVantTokenArrayList.get(i))) {
                // A zipcode shorter than two characters (three for ZIP3) throws and falls back to
                // the whole zipcode; a null zipcode stays null.
                try {
                    zip2 = participantMeta.zipcode.substring(0,2);
                } catch (Exception e) {
                    e.printStackTrace();
                    zip2 = participantMeta.zipcode;
                }
            }
            if ("ZIP3".equalsIgnoreCase(dataVantTokenArrayList.get(i))) {
                try {
                    zip3 = participantMeta.zipcode.substring(0,3);
                } catch (Exception e) {
                    e.printStackTrace();
                    zip3 = participantMeta.zipcode;
                }
            }
            if ("ZIP5".equalsIgnoreCase(dataVantTokenArrayList.get(i))) {
                try {
                    // A longer zipcode keeps its first five characters, e.g. "12345-6789" gives
                    // "12345". A null zipcode is caught and sets zip5 to null.
                    if(participantMeta.zipcode.length()>5){
                        zip5 = participantMeta.zipcode.substring(0,5);
                    }else{
                        zip5 = participantMeta.zipcode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    zip5 = null;
                }
            }
        }

        // Second pass: the switch compares the untrimmed field text, so each spacing variant needs
        // its own case label.
        for (int j = 0; j < registrationModel.dataVantTokens.size(); j++) {
            DataVantTokensMeta dataVantTokensMetaReady = new DataVantTokensMeta();
            dataVantTokensMetaReady.field = registrationModel.dataVantTokens.get(j).field;
            dataVantTokensMetaReady.key = registrationModel.dataVantTokens.get(j).key;
            dataVantTokensMetaReady.type = registrationModel.dataVantTokens.get(j).type;
            switch (registrationModel.dataVantTokens.get(j).field) {
                case "LastName + FirstName + DOB + Zip3":
                // This label has double spaces and matches only field text spaced exactly that
                // way.
                case "Last Name  + First Name  + DOB + ZIP3":
                    // String concatenation turns a null part into the text "null". For example,
                    // "Doe", "Jane", a converted DOB and zip3 "123" give "Doe + Jane + <DOB> +
                    // 123".
                    dataVantTokensMetaReady.value = lastName + " + " + firstName + " + " + dob + " + " + zip3;
                    break;
                case "LastName  + FirstName  + Gender + DOB":
                case "LastName + FirstName + Gender + DOB":
                    dataVantTokensMetaReady.value = lastName + " + " + firstName + " + " + gender + " + " + dob;
                    
                    break;
                case "First Name + Last Name + DOB + Gender + ZIP2":
                    dataVantTokensMetaReady.value = firstName + " + " + lastName + " + " + dob + " + " + gender + " + " + zip2;
                    break;
                case "Address + ZIP5 + DOB + Gender":
                    dataVantTokensMetaReady.value = address + " + " + zip5 + " + " + dob + " + " + gender;
                    break;
                case "Address + ZIP5 + DOB":
                    dataVantTokensMetaReady.value = address + " + " + zip5 + " + " + dob;
                    break;
                case "LastName + FirstName + Address + Zip5":
                    dataVantTokensMetaReady.value = lastName + " + " + firstName + " + " + address + " + " + zip5;
                    break;
                case "First Name + Address":
                    dataVantTokensMetaReady.value = firstName + " + " + address;
                    break;
                case "Last Name + First Name + Gender + ZIP5":
                    dataVantTokensMetaReady.value = lastName + " + " + firstName + " + " + gender + " + " + zip5;
                    break;
                case "Last Name + 1st 3 Characters of First Name + Gender + DOB + ZIP3":
                    dataVantTokensMetaReady.value = lastName + " + " + first_3CharOf_FirstName + " + " + gender + " + " + dob + " + " + zip3;
                    break;
                case "Last Name + 1st Initial of First Name + DOB + ZIP3":
                    dataVantTokensMetaReady.value = lastName + " + " + first_initialOf_FirstName + " + " + dob + " + " + zip3;
                    break;
                case "Last Name + First Name + DOB + ZIP5":
                    dataVantTokensMetaReady.value = lastName + " + " + firstName + " + " + dob + " + " + zip5;
                    break;
                case "FirstName + CellPhone":
                    dataVantTokensMetaReady.value = firstName + " + " + phoneNumber;
                    break;
                case "LastName + 1st initial of First Name + Gender + DOB":
                    dataVantTokensMetaReady.value = lastName + " + " + first_initialOf_FirstName + " + " + gender + " + " + dob;
                    break;
                case "Last Name + 1st 3 Characters of First Name + Gender + ZIP5":
                    dataVantTokensMetaReady.value = lastName + " + " + first_3CharOf_FirstName + " + " + gender + " + " + zip5;
                    break;
                case "Last Name + First Name + Gender + ZIP5 + Birth Year + Birth Month":
                    dataVantTokensMetaReady.value = lastName + " + " + firstName + " + " + gender + " + " + zip5 +  " + " + dobYear + " + " + dobMonth;
                    break;
                case "Last Name + 1st 3 Characters of First Name + Gender + DOB":
                    dataVantTokensMetaReady.value = lastName + " + " + first_3CharOf_FirstName + " + " + gender + " + " + dob;
                    break;
                case "FirstName + Email":
                    dataVantTokensMetaReady.value = firstName + " + " + email;
                    break;
                // An unmatched layout leaves value as the new object had it, but the entry is
                // still added below.
                default:
                    break;
            }

            // Every definition yields exactly one entry, so the result's size equals the
            // definition count.
            dataVantTokenFinalReadyArrayList.add(dataVantTokensMetaReady);
        }

        return dataVantTokenFinalReadyArrayList;
    }
}
