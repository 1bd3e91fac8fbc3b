/*
 * Runs a stepped skin-measurement task against a Bluetooth LE device through a vendor SDK.
 * onCreate picks which Bluetooth or location permissions to request by API level, and init then
 * creates the SDK once the GPS check passes. showStep drives the hardware: the SearchingDevice
 * step starts a BLE scan, and the ReadingStep step starts a measurement. The first matching
 * advertisement opens a GATT connection whose callbacks are all forwarded to the SDK, and the SDK
 * answers through this activity's listener methods. Each accepted sample is stored by count, up to
 * six in total, and the sixth moves the task to the thank-you step.
 */
package com.thread.TURBO.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import applogger.AppLogger;

import com.sydalio.android.Sydalio;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalsaren.spirobanksmartsdk.Device;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.GpSkinDeviceStatus;
import com.thread.TURBO.model.GpSkinMeasurement;
import com.thread.TURBO.model.GpSkinResult;
import com.thread.TURBO.task.GpskinTask;

import obtetro.sdk.GpSkinSdk;
import obtetro.sdk.MeasuredDevice;
import obtetro.sdk.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import measurement.SkinMeasurement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.GpSkinCallback;
import org.talberia.backbone.utils.ViewUtils;

public class GpskinActivity extends ViewTaskActivity implements GpSkinCallback {

    /**
     * Created in init, or in the invalid-measurement dialog if still null, with this activity as
     * both event and measure listener; stays null until init passes its GPS check.
     */
    public GpSkinSdk gpSkinSdk;
    /**
     * Rebuilt on each init, so an init call after samples were taken discards them; addMeasurement
     * appends one GpskinBean per accepted sample.
     */
    public GpSkinResult result;
    /**
     * Non-null means a connection is open or pending; both scan callbacks connect only while it is
     * null, which keeps one device per session, and onDeviceDisconnected resets it.
     */
    BluetoothGatt gatt = null;
    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set and cleared by the SDK connection callbacks; onBluetoothReady skips scanning while it is
     * true.
     */
    public boolean deviceConnected;
    /**
     * Number of accepted samples; it selects the side and position in addMeasurement, and the
     * value 6 ends the task.
     */
    public int measureCount = 0;
    private static final String TAG = GpskinActivity.class.getCanonicalName();
    /**
     * Together with side, holds the last assigned slot; a count outside 1..6 reuses these values
     * unchanged.
     */
    int position = 0;
    String side = "leftForeArm";
    private Handler handler;
    /**
     * Records every listener registered with EventBus through registerEvent so that onDestroy can
     * unregister them.
     */
    private List<Object> registeredEvents;
    Context context;
    Step currentStep;
    /**
     * True from a handled onMeasureStart until its onMeasureDone is processed; it blocks duplicate
     * starts and drops results that arrive with no start.
     */
    boolean measuring;

    /**
     * Asks the location settings client whether high-accuracy location (10 s interval, 5 s
     * fastest) is satisfied. Success only logs a message. A resolvable failure opens the system
     * dialog with request code 5, and onActivityResult re-runs init when the user accepts.
     */
    private void getGpsEnable() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        com.google.android.gms.tasks.Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(GpskinActivity.this).checkLocationSettings(builder.build());
        task.addOnSuccessListener(GpskinActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                AppLogger.debug(TAG, "location setting response success");
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(GpskinActivity.this, 5);
                    } catch (IntentSender.SendIntentException sie) {
                        AppLogger.error(TAG, sie.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Used on API 29, where coarse, fine and background location are all required; a missing one
     * requests all three with code 1000, which onRequestPermissionsResult handles.
     */
    private void handleLocationPermission() {

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED)
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_DENIED) {
            init();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1000);
        }
    }

    /**
     * Only on API 31 and later, with targetSdkVersion 31 or later, does this check BLUETOOTH_SCAN;
     * on other setups it returns true. When the permission is missing it also fires a request for
     * scan and connect with code 2000 and returns false, so the caller skips its Bluetooth call.
     */
    private boolean hasBluetoothPermission() {
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        boolean hasBluetoothPermission = true;
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) && (targetSdkVersion >= android.os.Build.VERSION_CODES.S)) {
            hasBluetoothPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;

            if (!hasBluetoothPermission) {
                ActivityCompat.requestPermissions(GpskinActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                        2000);
            }
        }
        return hasBluetoothPermission;
    }


    /**
     * Proceeds only when GPS is enabled; otherwise it asks to change location settings and returns
     * with the SDK still unset. It forces the English locale, then resets the count and the result
     * before wiring the SDK listeners.
     */
    private void init() {
        if (ViewUtils.isGPSEnabled(this)) {
            Locale locale = new Locale("en");
            setLocale(locale, this);

            measureCount = 0;
            result = new GpSkinResult("gpSkin");
            result.gpskin = new ArrayList<>();
            result.timestamp = System.currentTimeMillis();

            gpSkinSdk = new GpSkinSdk(this);
            gpSkinSdk.setEventListener(this);
            gpSkinSdk.setMeasureListener(this);
        } else {
            getGpsEnable();
        }
    }

    /**
     * Builds the launch intent, putting the task under the extra key that this activity is started
     * with.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent result = new Intent(context, GpskinActivity.class);
        result.putExtra("ViewTaskActivity.ExtraTask", task);
        return result;
    }

    /**
     * Always yields four attributes in a fixed order: SCH and TEWL as counts, temperature in
     * Celsius and humidity as a percentage.
     */
    private List<GpSkinResult.GpskinBean.ResultBean.AttributesBean> buildAttributes(SkinMeasurement sample){
        List<GpSkinResult.GpskinBean.ResultBean.AttributesBean> Attributes = new ArrayList<>();
        Attributes.add(new GpSkinResult.GpskinBean.ResultBean.AttributesBean(sample.getSch(), "SCH", "Count"));
        Attributes.add(new GpSkinResult.GpskinBean.ResultBean.AttributesBean(sample.getTewl(), "TEWL", "Count"));
        Attributes.add(new GpSkinResult.GpskinBean.ResultBean.AttributesBean(sample.getTemperature(), "Temperature", "Celsius"));
        Attributes.add(new GpSkinResult.GpskinBean.ResultBean.AttributesBean(sample.getHumidity(), "Humidity", "Percentage"));

        return Attributes;
    }

    // Measurements 1-3 are taken on the left forearm, 4-6 on the right forearm.
    private void addMeasurement(int measureCount, SkinMeasurement sample) {
        // For example, measureCount 5 maps to rightForeArm at position 2; any count outside 1..6
        // keeps the previous side and position.
        GpSkinResult.GpskinBean gpSkin;
        if (measureCount == 1) {
            side = "leftForeArm";
            position = 1;

        } else if (measureCount == 2) {
            side = "leftForeArm";
            position = 2;

        } else if (measureCount == 3) {
            side = "leftForeArm";
            position = 3;

        } else if (measureCount == 4) {
            side = "rightForeArm";
            position = 1;

        } else if (measureCount == 5) {
            side = "rightForeArm";
            position = 2;

        } else if (measureCount == 6) {
            side = "rightForeArm";
            position = 3;

        }
        List<GpSkinResult.GpskinBean.ResultBean.AttributesBean> attributesBeans = buildAttributes(sample);
        GpSkinResult.GpskinBean.ResultBean resultBean = new GpSkinResult.GpskinBean.ResultBean(attributesBeans);
        gpSkin = new GpSkinResult.GpskinBean(resultBean, position, side);

        // Requires that init has created result and its list.
        result.gpskin.add(gpSkin);
    }

    /**
     * True while the invalid-measurement dialog is open; onMeasureStart ignores device starts
     * during that time.
     */
    boolean measurementInvalid;

    /**
     * Shows a dialog that cannot be cancelled. OK clears the flag, restarts the measurement
     * (creating the SDK first if it is null) and posts GpSkinDeviceStatus(2), so the same slot is
     * measured again.
     */
    private void showInvalidMeasurementDialog() {
        measurementInvalid = true;
        Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(this), R.string.label_gpskin_invalid_measurement),
                R.string.label_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        measurementInvalid = false;
                        if (gpSkinSdk != null) {
                            gpSkinSdk.startMeasure();
                            EventBus.getDefault().post(new GpSkinDeviceStatus(2));
                        } else {
                            gpSkinSdk = new GpSkinSdk(GpskinActivity.this);
                            gpSkinSdk.setEventListener(GpskinActivity.this);
                            gpSkinSdk.setMeasureListener(GpskinActivity.this);
                            gpSkinSdk.startMeasure();
                            EventBus.getDefault().post(new GpSkinDeviceStatus(2));
                        }
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the imported helper before the activity uses it.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted location-settings resolution (code 5) retries init; a cancelled one
        // leaves the SDK uncreated.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            init();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCharacteristicNotifyEnabled() {
        AppLogger.debug(TAG, "onCharacteristicNotifyEnabled");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Registers the Bluetooth state receiver, which onDestroy unregisters, and keeps the screen
     * on. It then chooses permissions by API level: 31+ with a matching target needs scan and
     * connect (code 2000), 29 needs location including background, 30+ needs coarse and fine, and
     * older levels need coarse only. Each branch calls init directly once its permissions are not
     * denied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registeredEvents = new ArrayList<Object>();
        handler = new Handler();
        context = GpskinActivity.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) && (targetSdkVersion >= android.os.Build.VERSION_CODES.S)) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_DENIED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_DENIED)) {
                init();
            } else {
                ActivityCompat.requestPermissions(GpskinActivity.this,
                        new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 2000);
            }
        } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
            handleLocationPermission();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) &&
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED)) {
                init();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                init();
            } else {
                ActivityCompat.requestPermissions(GpskinActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 1000);
            }
        }
    }

    /**
     * Clears pending handler work and unregisters EventBus listeners and the receiver before
     * stopping any scan and disconnecting GATT. hasBluetoothPermission may itself fire a
     * permission request when the permission is missing.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unRegisterAllEvents();
        unregisterReceiver(bluetoothStateReceiver);
        if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null && hasBluetoothPermission()) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        if (gatt != null && hasBluetoothPermission()) {
            gatt.disconnect();
        }
        super.onDestroy();
    }


    /**
     * Starts the SDK session, then on the main thread moves from SearchingDevice to the
     * DeviceConnected step; if any other step is showing, the step is left as it is.
     */
    @Override
    public void onDeviceConnected() {
        deviceConnected = true;
        AppLogger.debug(TAG, "onDeviceConnected");
        gpSkinSdk.startSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentStep != null && currentStep.getIdentifier().equals("SearchingDevice")) {
                    showStep(((GpskinTask) getTask()).getDeviceConnectedStep());
                }

            }
        });
    }


    /**
     * Disconnects, closes and clears gatt so that a later scan can connect again. Unless the
     * activity is finishing, it then shows the connection-failed step if Bluetooth is still on, or
     * the turn-on-Bluetooth step if it is off.
     */
    @Override
    public void onDeviceDisconnected() {
        AppLogger.debug(TAG, "onDeviceDisconnected");
        deviceConnected = false;
        if (hasBluetoothPermission()) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    if (bluetoothAdapter.isEnabled()) {
                        showStep(((GpskinTask) getTask()).getConnectionFailedStep());
                    } else {
                        showStep(((GpskinTask) getTask()).getOnBluetoothStep());
                    }
            }
        });
    }


    @Override
    public void onDeviceNameRead(String deviceName) {
        AppLogger.debug(TAG, "onDeviceNameRead(): " + deviceName);

        gpSkinSdk.readManufacturerName();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Subscribe
    public void onEvent(Device.TestType mDeviceType) {
        Device.TestType.valueOf(mDeviceType.name());
    }


    @Override
    public void onLicenseExpired() {
        AppLogger.debug(TAG, "license is expired.");

    }


    @Override
    public void onManufacturerNameRead(String manufacturerName) {
        AppLogger.debug(TAG, "onManufacturerNameRead(): " + manufacturerName);

        gpSkinSdk.readModelNumber();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Handled on the main thread and ignored unless measuring is set. A sample is accepted only
     * when TEWL and SCH are both non-zero: the count rises, the sample is stored and posted on
     * EventBus with its device, and the sixth one shows the thank-you step. For example, a sample
     * with TEWL 0 leaves the count unchanged and opens the invalid dialog. measuring is cleared in
     * both cases.
     */
    @Override
    public void onMeasureDone(SkinMeasurement sample, MeasuredDevice device) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (measuring) {
                    if (sample.getTewl() != 0 && sample.getSch() != 0) {
                        measureCount += 1;
                        addMeasurement(measureCount, sample);

                        if (measureCount == 6) {
                            result.getGpskin().toString();
                            showStep(((GpskinTask) getTask()).getThankYouStep());
                        }
                        AppLogger.debug(TAG, "##onMeasureDone Count =" + measureCount);
                        EventBus.getDefault().post(sample);
                        EventBus.getDefault().post(device);
                        AppLogger.debug("result", sample.getTewl().toString());
                    } else {
                        if (!isFinishing())
                            showInvalidMeasurementDialog();

                    }
                    measuring = false;
                }
            }
        });
    }

    @Override
    public void onMeasureReady() {
        AppLogger.debug(TAG, "onMeasureReady");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Posts a GpSkinMeasurement("onMeasureStart") event once per measurement; starts are skipped
     * while the invalid dialog is open or a measurement is already running.
     */
    @Override
    public void onMeasureStart() {
        AppLogger.debug(TAG, "##onMeasureStart");

        if (!measurementInvalid && !measuring) {
            EventBus.getDefault().post(new GpSkinMeasurement("onMeasureStart"));
            measuring = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onModelNumberRead(String modelNumber) {
        AppLogger.debug(TAG, "onModelNumberRead(): " + modelNumber);

        gpSkinSdk.readSerialNumber();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Code 2000 is the Bluetooth request: whatever its outcome, control moves on to the location
     * check for the current API level. Code 1000 is the location request and calls init when its
     * first result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2000) {

            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
                handleLocationPermission();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED)) {
                    init();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                    init();
                } else {

                    ActivityCompat.requestPermissions(GpskinActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                            }, 1000);
                }
            }
        } else if (requestCode == 1000) {
            // Only the first entry decides; for example, coarse granted with fine denied still
            // calls init.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.debug(TAG, permissions[0] + " is granted.");
                init();

            }
        }

    }

    @Override
    public void onSerialNumberRead(String serialNumber) {

        gpSkinSdk.readFinalInfo();

        AppLogger.debug(TAG, "onSerialNumberRead(): " + serialNumber);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Starts the device-info chain: device name, then manufacturer name, then model number, then
     * serial number, then final info. Each callback issues the next read.
     */
    @Override
    public void onServicesDiscovered() {
        AppLogger.debug(TAG, "onServicesDiscovered");

        gpSkinSdk.readDeviceName();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Registering here is idempotent, because registerEvent checks isRegistered first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerEvent(this);
    }


    @Override
    public void onStateChanged(State gpSkinState) {
        AppLogger.debug(TAG, "onStateChanged: " + gpSkinState.value);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Skips listeners that are already registered, so the list holds each listener once per
     * registration.
     */
    @Override
    public void registerEvent(Object listener) {
        if (!EventBus.getDefault().isRegistered(listener)) {
            registeredEvents.add(listener);
            EventBus.getDefault().register(listener);
        }
    }


    /**
     * Records the step before its side effects run. The SearchingDevice step triggers
     * onBluetoothReady (which scans), and ReadingStep starts a measurement; these effects and the
     * up-arrow settings apply only when an action bar exists. Identifiers not listed leave the
     * action bar unchanged.
     */
    @Override
    protected void showStep(Step step) {

        ActionBar toolbar = getSupportActionBar();
        currentStep = step;
        if (toolbar != null) {
            switch (step.getIdentifier()) {

                case "InitialStepGpSkin":
                    toolbar.setDisplayHomeAsUpEnabled(MainApp.appComponents.getResourceManager().isBackNavigationEnabled());
                    break;
                case "ThankYouStep":
                    toolbar.setDisplayHomeAsUpEnabled(false);
                    break;
                case "DeviceSetupStep":
                    toolbar.setDisplayHomeAsUpEnabled(true);
                    break;
                case "SearchingDevice":
                    toolbar.setDisplayHomeAsUpEnabled(true);
                    onBluetoothReady();
                    break;
                case "ReadingStep":

                    toolbar.setDisplayHomeAsUpEnabled(false);
                    // Requires that init has already created the SDK.
                    gpSkinSdk.startMeasure();
                    break;
                case "DeviceConnected":
                    toolbar.setDisplayHomeAsUpEnabled(true);
                    break;
            }
        }

        if (step != null) {

            super.showStep(step);
        }
    }

    /**
     * Acts only while the setup step is showing, so repeated taps from other steps do nothing.
     */
    public void onDeviceSetupContinue() {

        if (currentStep.getIdentifier().equals("DeviceSetupStep")) {
            onBluetoothReady();
        }
    }

    public void showDefaultStep() {
        showStep(((GpskinTask) getTask()).getConnectionFailedStep());
    }


    /**
     * Unregisters every recorded listener; the list itself is not cleared.
     */
    @Override
    public void unRegisterAllEvents() {
        for (Object temp : registeredEvents) {
            unRegisterEvent(temp);
        }
    }


    @Override
    public void unRegisterEvent(Object listener) {
        EventBus.getDefault().unregister(listener);
    }

    /**
     * With a device already connected it goes straight to the connected step. Otherwise it fetches
     * the adapter: if Bluetooth is enabled it shows the searching step and starts scanning, and if
     * it is disabled it shows the turn-on-Bluetooth step.
     */
    public void onBluetoothReady() {
        if (deviceConnected) {
            showStep(((GpskinTask) getTask()).getDeviceConnectedStep());
        } else {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Showing SearchingDevice calls onBluetoothReady again, so this
                                // identifier check stops the step from being re-shown in a loop.
                                if (currentStep != null && !currentStep.getIdentifier().equals("SearchingDevice")) {
                                    showStep(((GpskinTask) getTask()).getSearchingDeviceStep());
                                }

                            }
                        });

                        startBleScan();
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!currentStep.getIdentifier().equals("SearchingDevice"))
                                    showStep(((GpskinTask) getTask()).getOnBluetoothStep());
                            }
                        });
                    }
                } else {
                    AppLogger.debug(TAG, "Bluetooth Adapter is not initiated.");
                }
            } else {
                AppLogger.debug(TAG, "Bluetooth Manager is not initiated.");
            }
        }
    }

    /**
     * When Bluetooth turns on while the OpenBluetoothStep step is showing, the flow resumes
     * through onBluetoothReady; other state changes and other steps are ignored.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    if ((currentStep != null) && currentStep.getIdentifier().equals("OpenBluetoothStep")) {
                        onBluetoothReady();
                    }
                }
            }
        }
    };

    /**
     * The SDK decides from the raw advertisement bytes whether a device matches. The first match
     * while gatt is null connects with autoConnect off and stops the scan.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice btDevice = result.getDevice();
            byte[] scanRecord = result.getScanRecord().getBytes();
            if (gpSkinSdk.matchesScanRecord(scanRecord) && gatt == null) {
                if (hasBluetoothPermission()) {
                    gatt = btDevice.connectGatt(GpskinActivity.this, false, gattCallback);
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
            }
        }
    };

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
            if (gpSkinSdk.matchesScanRecord(scanRecord) && gatt == null) {
                if (hasBluetoothPermission()) {
                    gatt = btDevice.connectGatt(GpskinActivity.this, false, gattCallback);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        }
    };
    /**
     * Passes every GATT event unchanged to the SDK, which reports the outcomes back through this
     * activity's listener methods.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            gpSkinSdk.handleCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            gpSkinSdk.handleCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            gpSkinSdk.handleCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            gpSkinSdk.handleConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            gpSkinSdk.handleDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            gpSkinSdk.handleServicesDiscovered(gatt, status);
        }
    };

    /**
     * Scans with no filters, so the scan callback checks every advertisement; without the
     * permission nothing starts and a request is fired.
     */
    private void startBleScan() {
        if (hasBluetoothPermission()) {
            bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
        }
    }

}
