package com.thread.TURBO.start;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.Uri;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the phone's camera behind the real CameraX (its shadows registered in
 * robolectric.properties). The camera looks at a scene: a small plain picture, or a QR code
 * holding a text (scene(text), the driver's camera action). Use cases bound with
 * ProcessCameraProvider.bindToLifecycle get the scene: each ImageAnalysis analyzer is handed a
 * frame of it (YUV_420_888, as a phone's analysis stream, wrapped in CameraX's own
 * AndroidImageProxy), again whenever the scene changes; ImageCapture.takePicture writes it as a
 * JPEG file and reports it saved. Frames and saved pictures are handed on the executors the app
 * gave, and the camera waits for them, as the frame's handling is over before the next action.
 */
public final class PhoneCamera {
    private static final int WIDTH = 96, HEIGHT = 96;
    private static int[] scene = plain();
    private static final List<ImageAnalysis> bound = new ArrayList<>();

    private PhoneCamera() {}

    /** The camera now looks at a QR code holding TEXT; null: at the plain picture. Bound analyzers get a frame of it. */
    public static void scene(String text) {
        scene = text == null ? plain() : code(text);
        for (ImageAnalysis analysis : new ArrayList<>(bound)) analyse(analysis);
    }

    private static int[] plain() {
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | (i % WIDTH * 2) << 16 | (i / WIDTH * 2) << 8 | 0x80;
        return pixels;
    }

    private static int[] code(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, Map.of(EncodeHintType.MARGIN, 2));
            int[] pixels = new int[WIDTH * HEIGHT];
            for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % WIDTH, i / WIDTH) ? 0xff000000 : 0xffffffff;
            return pixels;
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The scene as a JPEG file's bytes (a photo taken now). */
    public static byte[] jpeg() {
        BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, WIDTH, HEIGHT, scene, 0, WIDTH);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpeg", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void analyse(ImageAnalysis analysis) {
        ImageAnalysis.Analyzer analyzer = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzer");
        Executor executor = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzerExecutor");
        if (analyzer == null) return;
        Class<? extends ImageProxy> wrapper = ReflectionHelpers.loadClass(PhoneCamera.class.getClassLoader(), "androidx.camera.core.AndroidImageProxy").asSubclass(ImageProxy.class);
        ImageProxy frame = ReflectionHelpers.callConstructor(wrapper, ReflectionHelpers.ClassParameter.from(Image.class, new Frame(scene)));
        handOn(executor, () -> analyzer.analyze(frame));
    }

    /** Runs WORK on the app's executor and waits until it is done. */
    private static void handOn(Executor executor, Runnable work) {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                work.run();
            } finally {
                done.countDown();
            }
        });
        // work handed to the main thread's executor runs when its looper is let run
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the app's camera work did not finish");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One frame of the scene in YUV_420_888: its luminance, and neutral colour planes. */
    static final class Frame extends Image {
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        Frame(int[] pixels) {
            byte[] y = new byte[WIDTH * HEIGHT];
            for (int i = 0; i < y.length; i++) {
                int p = pixels[i];
                y[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
            byte[] chroma = new byte[WIDTH * HEIGHT / 4];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {plane(y, WIDTH), plane(chroma, WIDTH / 2), plane(chroma.clone(), WIDTH / 2)};
        }

        private static Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() {}
    }

    /** CameraX's provider: ready at once; binding use cases starts them on the scene. */
    @Implements(ProcessCameraProvider.class)
    public static class Provider {
        @Implementation
        protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            ProcessCameraProvider provider = ReflectionHelpers.getStaticField(ProcessCameraProvider.class, "sAppInstance");
            return Futures.immediateFuture(provider);
        }

        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis && !bound.contains(useCase)) {
                    bound.add((ImageAnalysis) useCase);
                    analyse((ImageAnalysis) useCase);
                }
            }
            return null;
        }

        @Implementation
        protected void unbindAll() {
            bound.clear();
        }
    }

    /** CameraX's still capture: the scene written as a JPEG to the file or stream the app gave. */
    @Implements(ImageCapture.class)
    public static class Capture {
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            try (OutputStream out = options.getFile() != null ? new FileOutputStream(options.getFile()) : options.getOutputStream()) {
                out.write(jpeg());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Uri saved = options.getFile() != null ? Uri.fromFile(options.getFile()) : null;
            handOn(executor, () -> callback.onImageSaved(new ImageCapture.OutputFileResults(saved)));
        }
    }
}
