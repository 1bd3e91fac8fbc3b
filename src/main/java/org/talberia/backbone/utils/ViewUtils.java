package org.talberia.backbone.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.text.Html;
import android.text.InputFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;

import java.util.Arrays;

import org.talberia.backbone.R;

/**
 * View helpers the framework and the app share: input filters, fragments by class name, device
 * checks and the message and help dialogs of the question steps.
 */
public class ViewUtils
{
    private ViewUtils()
    {
    }

    /**
     * The filters with one more appended.
     */
    public static InputFilter[] addFilter(InputFilter[] filters, InputFilter filter)
    {
        InputFilter[] result = Arrays.copyOf(filters, filters.length + 1);
        result[filters.length] = filter;
        return result;
    }

    /**
     * A new instance of the named Fragment class; throws when it cannot be made.
     */
    public static Fragment createFragment(String fragmentClassName)
    {
        try
        {
            return (Fragment) Class.forName(fragmentClassName).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot create fragment " + fragmentClassName, e);
        }
    }

    /**
     * True on a large or extra-large screen.
     */
    public static boolean isTablet(Context context)
    {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isGPSEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A dialog (not yet shown) with the message, which may be HTML, and an OK button.
     */
    public static Dialog showPopUpDialog(Context context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setMessage(builder, Html.fromHtml(message == null ? "" : message));
        Sydalio.setPositiveButton(builder, Sydalio.getString(context, R.string.rsb_ok), (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    /**
     * A help dialog (not yet shown) with a title, an HTML message and an OK button.
     */
    public static Dialog showHelpDialog(Context context, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
        {
            Sydalio.setTitle(builder, title);
        }
        Sydalio.setMessage(builder, Html.fromHtml(message == null ? "" : message));
        Sydalio.setPositiveButton(builder, Sydalio.getString(context, R.string.rsb_ok), (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
