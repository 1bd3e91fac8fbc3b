package org.talberia.backbone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.talberia.backbone.ResourcePathManager;

/**
 * Finds images and files by name: the study's downloaded assets
 * ({@code <study folder>/assets/}), the app's bundled assets and its drawables.
 */
public class ResUtils
{
    private static final String IMAGES_FOLDER = "images";

    private ResUtils()
    {
    }

    /**
     * The named image ("name" means "name.png"): from the study's assets folder, else from the
     * app's bundled assets/images; null when neither has it.
     */
    public static Drawable getDrawableFromAssets(Context context, String name)
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        return getDrawableFromAssets(context, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name,
                name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "png");
    }

    /**
     * The named image with the given extension ("jpg", "png", ...), looked up as the two-argument
     * form does.
     */
    public static Drawable getDrawableFromAssets(Context context, String name, String extension)
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        String fileName = name + "." + extension;
        File studyFile = new File(ResourcePathManager.getStudyDir(context), "assets/" + fileName);
        Bitmap bitmap = null;
        if (studyFile.exists())
        {
            bitmap = BitmapFactory.decodeFile(studyFile.getAbsolutePath());
        }
        else
        {
            try (InputStream is = context.getAssets().open(IMAGES_FOLDER + "/" + fileName))
            {
                bitmap = BitmapFactory.decodeStream(is);
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The named image in a folder of the study's assets; null when missing.
     */
    public static Bitmap getBitmapFromAssets(Context context, String folder, String name)
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        File file = new File(ResourcePathManager.getStudyDir(context), "assets/" + folder + "/" + name);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * The id of the drawable of that name, or 0 when there is none.
     */
    public static int getDrawableResourceId(Context context, String name)
    {
        if (TextUtils.isEmpty(name))
        {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The text of a file of the app's bundled assets, or null when it cannot be read.
     */
    public static String readFile(Context context, String assetPath)
    {
        try (InputStream is = context.getAssets().open(assetPath))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
