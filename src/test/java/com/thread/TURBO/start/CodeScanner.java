package com.thread.TURBO.start;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for ML Kit's barcode scanner (its model is native code run by Play services), as a
 * shadow of BarcodeScanning registered in robolectric.properties: the client reads the QR code a
 * camera image holds from its luminance plane (ZXing's reader) and gives it as a Barcode, or none.
 */
@Implements(BarcodeScanning.class)
public class CodeScanner {
    @Implementation
    protected static BarcodeScanner getClient() {
        return new Reader();
    }

    static final class Reader implements BarcodeScanner {
        @Override
        public Task<List<Barcode>> process(InputImage image) {
            Image.Plane luminance = image.getMediaImage().getPlanes()[0];
            ByteBuffer buffer = luminance.getBuffer();
            byte[] y = new byte[buffer.remaining()];
            buffer.get(y);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(y,
                        luminance.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false)))).getText();
                return Tasks.forResult(Collections.singletonList(new Barcode(new Code(text))));
            } catch (NotFoundException e) {
                return Tasks.forResult(Collections.emptyList());
            } catch (ReaderException e) {
                return Tasks.forException(e);
            }
        }

        @Override public Task<List<Barcode>> process(MlImage image) { throw new UnsupportedOperationException(); }
        @Override public Task<List<Barcode>> process(Bitmap bitmap, int rotation) { throw new UnsupportedOperationException(); }
        @Override public Task<List<Barcode>> process(Image image, int rotation) { return process(InputImage.fromMediaImage(image, rotation)); }
        @Override public Task<List<Barcode>> process(Image image, int rotation, Matrix matrix) { return process(image, rotation); }
        @Override public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotation, int format) { throw new UnsupportedOperationException(); }
        @Override public int getDetectorType() { return TYPE_BARCODE_SCANNING; }
        @Override public Feature[] getOptionalFeatures() { return new Feature[0]; }
        @Override public void close() {}
    }

    /** A QR code read: its text, raw and shown. */
    private static final class Code implements BarcodeSource {
        private final String text;

        Code(String text) {
            this.text = text;
        }

        @Override public int getFormat() { return Barcode.FORMAT_QR_CODE; }
        @Override public int getValueType() { return text.matches("(?i)https?://\\S+") ? Barcode.TYPE_URL : Barcode.TYPE_TEXT; }
        @Override public Rect getBoundingBox() { return null; }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return text; }
        @Override public String getRawValue() { return text; }
        @Override public byte[] getRawBytes() { return text.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
        @Override public Point[] getCornerPoints() { return null; }
    }
}
