package org.talberia.backbone.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;

import measurement.SkinMeasurement;

import obtetro.sdk.GpSkinSdk;
import obtetro.sdk.MeasuredDevice;
import obtetro.sdk.State;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.talberia.backbone.R;
import org.talberia.backbone.TransportDataHolder;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.StepLayoutHelper;

/**
 * Runs a Task: shows each step's layout, goes next and back in the order the task gives (from
 * the results so far), keeps the results, and returns the TaskResult to the caller
 * ("ViewTaskActivity.ExtraTaskResult", RESULT_OK) once the task has no step left. The task comes
 * from TransportDataHolder or the "ViewTaskActivity.ExtraTask" extra. Steps receive the strings
 * "onDataReady", "onPause", "granted" and "notgranted" on EventBus. For a GPSkin question it also
 * finds and connects the device and passes its events on as GpSkinCallbacks (and each valid
 * SkinMeasurement) on EventBus.
 */
public class ViewTaskActivity extends PinCodeActivity
        implements StepCallbacks, GpSkinSdk.EventListener, GpSkinSdk.MeasureListener
{
    /**
     * The GPSkin device's events, posted on EventBus for the step on screen.
     */
    public enum GpSkinCallbacks
    {
        READY,
        CONNECTED,
        DISCONNECTED,
        START,
        DONE,
        INVALID_MEASUREMENT,
        FAILED
    }

    /**
     * Starts and ends measurements on the connected GPSkin device; readings after a finished
     * measurement are ignored until the next start (the device measures from when it connects).
     */
    public static class GpSkinDeviceManager
    {
        private final GpSkinSdk sdk;
        private boolean         measuring = true;

        GpSkinDeviceManager(GpSkinSdk sdk)
        {
            this.sdk = sdk;
        }

        public void startMeasurement()
        {
            measuring = true;
            sdk.startMeasure();
        }

        public void finishMeasurement()
        {
            measuring = false;
        }
    }

    public static final String EXTRA_TASK        = "ViewTaskActivity.ExtraTask";
    public static final String EXTRA_TASK_RESULT = "ViewTaskActivity.ExtraTaskResult";
    public static final String EXTRA_STEP        = "ViewTaskActivity.ExtraStep";

    private static final int REQUEST_CAMERA_PERMISSION = 3001;
    private static final int REQUEST_AUDIO_PERMISSION  = 3002;

    /**
     * Whether the running task lets the participant do activities (from Task.activityAllow).
     */
    public static boolean is_activityAllow;

    /**
     * Whether the survey being opened may be left and resumed later.
     */
    public static boolean allowSaveProgress;

    /**
     * Whether the skin tracker's help page is being shown.
     */
    public static boolean skintrackerhelp;

    /**
     * What a cancelled survey handed back to the task list.
     */
    public static ArrayList taskResult1;
    public static ArrayList currentStep1;
    public static ArrayList task1;

    protected Task       task;
    protected TaskResult taskResult;
    protected Step       currentStep;

    protected TextView     tvTitle;
    public LinearLayout    llProgressLayout;

    /**
     * Set while the passcode screen is shown.
     */
    public boolean isPinRequested;

    /**
     * Set once the task is discarded.
     */
    public boolean isDiscarded;

    /**
     * Set by steps while they skip ahead.
     */
    public boolean isSkip;

    /**
     * Set when a step goes back, so the step before can pass itself by.
     */
    public boolean isFromBack;

    /**
     * Set so the image capture settings step passes itself by once.
     */
    public boolean isSkipSetting;

    /**
     * Steps clear it to hide the progress indicator while they show a page of their own.
     */
    public boolean shouldShowProgress = true;

    /**
     * Whether a GPSkin device is connected.
     */
    public boolean isDeviceConnected;

    /**
     * Whether initGpSkin has run.
     */
    public boolean isInitialize;

    /**
     * The connected GPSkin device's measurements; set by initGpSkin.
     */
    public GpSkinDeviceManager deviceManager;

    private GpSkinSdk          gpSkinSdk;
    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothGatt      bluetoothGatt;

    private FrameLayout  stepContainer;
    private ProgressBar  progressBar;
    private TextView     progressText;
    private StepLayout   currentStepLayout;
    private final List<Object> registeredEvents = new ArrayList<>();

    public static Intent newIntent(Context context, Task task)
    {
        Intent intent = new Intent(context, ViewTaskActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setResult(RESULT_CANCELED);
        setContentView(R.layout.rsb_activity_step_switcher);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        tvTitle = (TextView) findViewById(R.id.rsb_toolbar_title);
        llProgressLayout = (LinearLayout) findViewById(R.id.rsb_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.rsb_progress_bar);
        progressText = (TextView) findViewById(R.id.rsb_progress_text);
        stepContainer = (FrameLayout) findViewById(R.id.rsb_step_container);
        findViewById(R.id.rsb_clear_menu_item).setOnClickListener(v -> showConfirmExitDialog());

        if (savedInstanceState == null)
        {
            task = (Task) TransportDataHolder.INSTANCE.take(EXTRA_TASK);
            if (task == null && getIntent() != null)
            {
                task = (Task) getIntent().getSerializableExtra(EXTRA_TASK);
            }
            if (task != null)
            {
                taskResult = new TaskResult(task.getIdentifier());
                taskResult.setStartDate(new Date());
            }
        }
        else
        {
            task = (Task) savedInstanceState.getSerializable(EXTRA_TASK);
            taskResult = (TaskResult) savedInstanceState.getSerializable(EXTRA_TASK_RESULT);
            currentStep = (Step) savedInstanceState.getSerializable(EXTRA_STEP);
        }

        // Subclasses may set the task themselves after this.
        if (task != null)
        {
            is_activityAllow = task.activityAllow;
            task.validateParameters();
            task.onViewChange(Task.ViewChangeType.ActivityCreate, this, currentStep);
        }
    }

    @Override
    protected void onPause()
    {
        hideKeyboard();
        EventBus.getDefault().post("onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Stopping a scan throws once Bluetooth is off, which has ended the scan already.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothLeScanner != null && bluetoothManager.getAdapter().isEnabled())
        {
            bluetoothLeScanner.stopScan(scanCallback);
        }
        if (bluetoothGatt != null)
        {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_TASK, task);
        outState.putSerializable(EXTRA_TASK_RESULT, taskResult);
        outState.putSerializable(EXTRA_STEP, currentStep);
    }

    public Task getTask()
    {
        return task;
    }

    public TaskResult getTaskResult()
    {
        return taskResult;
    }

    /**
     * Shows the first step (or the one shown before a restart) unless a step is already on
     * screen; tells the steps.
     */
    @Override
    public void onDataReady()
    {
        super.onDataReady();
        EventBus.getDefault().post("onDataReady");
        if (task == null || currentStepLayout != null)
        {
            return;
        }
        if (currentStep == null)
        {
            currentStep = task.getStepAfterStep(null, taskResult);
        }
        if (currentStep != null)
        {
            showStep(currentStep);
        }
    }

    @Override
    public void onDataFailed()
    {
        super.onDataFailed();
        finish();
    }

    @Override
    public void onDataAuth()
    {
        isPinRequested = true;
        super.onDataAuth();
    }

    /**
     * Replaces the step on screen with the given one.
     */
    protected void showStep(Step step)
    {
        StepLayout layout = getLayoutForStep(step);
        View view = layout.getLayout();
        stepContainer.removeAllViews();
        stepContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        currentStepLayout = layout;
        currentStep = step;
    }

    /**
     * Titles the screen for the step and builds its layout, filled from the step's earlier
     * result.
     */
    protected StepLayout getLayoutForStep(Step step)
    {
        setActionBarTitle(task.getTitleForStep(this, step));
        StepResult result = taskResult.getStepResult(step.getIdentifier());
        StepLayout stepLayout = StepLayoutHelper.createLayoutFromStep(step, this);
        stepLayout.initialize(step, result);
        stepLayout.setCallbacks(this);
        return stepLayout;
    }

    public void setActionBarTitle(String title)
    {
        if (tvTitle != null)
        {
            Sydalio.setText(tvTitle, title);
        }
    }

    /**
     * Shows the task's step number and progress bar for the step, when the task shows progress.
     */
    public void setProgressIndicator(Step step, TaskResult result)
    {
        if (llProgressLayout == null)
        {
            return;
        }
        if (!shouldShowProgress)
        {
            llProgressLayout.setVisibility(View.GONE);
            return;
        }
        String number = task.showProgressInType() == null ? null : task.getNumberForStep(this, step);
        double progress = task.showProgressInType() == null ? -1 : task.getProgressForStep(this, step);
        if (number == null && progress < 0)
        {
            llProgressLayout.setVisibility(View.GONE);
            return;
        }
        llProgressLayout.setVisibility(View.VISIBLE);
        if (number != null)
        {
            progressText.setVisibility(View.VISIBLE);
            Sydalio.setText(progressText, number);
        }
        else
        {
            progressText.setVisibility(View.GONE);
        }
        if (progress >= 0)
        {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) Math.round(progress));
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result)
    {
        onSaveStepResult(step.getIdentifier(), result);
        onExecuteStepAction(action);
    }

    /**
     * Keeps the result for the step; a null result keeps the earlier one.
     */
    protected void onSaveStepResult(String id, StepResult result)
    {
        if (result != null)
        {
            taskResult.setStepResultForStepIdentifier(id, result);
        }
    }

    protected void onExecuteStepAction(int action)
    {
        if (action == StepCallbacks.ACTION_NEXT)
        {
            showNextStep();
        }
        else if (action == StepCallbacks.ACTION_PREV)
        {
            showPreviousStep();
        }
        else if (action != StepCallbacks.ACTION_NONE)
        {
            throw new IllegalArgumentException("Action with value " + action + " is invalid.");
        }
    }

    protected void showNextStep()
    {
        Step nextStep = task.getStepAfterStep(currentStep, taskResult);
        if (nextStep == null)
        {
            saveAndFinish();
        }
        else
        {
            showStep(nextStep);
        }
    }

    /**
     * Before the first step, leaves the task without results.
     */
    protected void showPreviousStep()
    {
        Step previousStep = task.getStepBeforeStep(currentStep, taskResult);
        if (previousStep == null)
        {
            finish();
        }
        else
        {
            showStep(previousStep);
        }
    }

    private void saveAndFinish()
    {
        taskResult.setEndDate(new Date());
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_TASK_RESULT, taskResult);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCancelStep()
    {
        discardResultsAndFinish();
    }

    /**
     * Leaves the task; the caller gets RESULT_CANCELED.
     */
    protected void discardResultsAndFinish()
    {
        isDiscarded = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Asks whether to leave the task and lose its answers.
     */
    protected void showConfirmExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Sydalio.setTitle(builder, Sydalio.getString(this, R.string.rsb_exit_task_title));
        Sydalio.setMessage(builder, Sydalio.getString(this, R.string.rsb_exit_task_message));
        Sydalio.setPositiveButton(builder, Sydalio.getString(this, R.string.rsb_discard_results), (dialog, which) -> discardResultsAndFinish());
        Sydalio.setNegativeButton(builder, Sydalio.getString(this, R.string.rsb_cancel), null);
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            notifyStepOfBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        notifyStepOfBackPress();
    }

    /**
     * The step on screen handles back (usually by going to the previous step).
     */
    private void notifyStepOfBackPress()
    {
        if (currentStepLayout != null)
        {
            currentStepLayout.isBackEventConsumed();
        }
        else
        {
            finish();
        }
    }

    /**
     * Registers the listener on EventBus, once. A listener with no @Subscribe methods (the camera
     * task activities register themselves) hears nothing and is not registered.
     */
    public void registerEvent(Object listener)
    {
        if (!EventBus.getDefault().isRegistered(listener))
        {
            try
            {
                EventBus.getDefault().register(listener);
                registeredEvents.add(listener);
            }
            catch (EventBusException e)
            {
                // nothing for it to hear
            }
        }
    }

    public void unRegisterEvent(Object listener)
    {
        if (EventBus.getDefault().isRegistered(listener))
        {
            EventBus.getDefault().unregister(listener);
        }
        registeredEvents.remove(listener);
    }

    /**
     * Unregisters every listener registered through registerEvent.
     */
    public void unRegisterAllEvents()
    {
        for (Object listener : new ArrayList<>(registeredEvents))
        {
            unRegisterEvent(listener);
        }
    }

    /**
     * Whether the camera may be used; when not and request is true, asks for it (the answer comes
     * as "granted" or "notgranted" on EventBus).
     */
    public boolean checkPermission(boolean request)
    {
        return checkPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION, request);
    }

    /**
     * Whether the microphone may be used; when not and request is true, asks for it (the answer
     * comes as "granted" or "notgranted" on EventBus).
     */
    public boolean checkPermissionAudio(boolean request)
    {
        return checkPermission(Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO_PERMISSION, request);
    }

    private boolean checkPermission(String permission, int requestCode, boolean request)
    {
        boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted && request)
        {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION || requestCode == REQUEST_AUDIO_PERMISSION)
        {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            EventBus.getDefault().post(granted ? "granted" : "notgranted");
        }
    }

    /**
     * Shows the screen's texts in the given language from now on.
     */
    public void setLocale(Locale locale, Context context)
    {
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Prepares the GPSkin SDK, with this screen listening to the device.
     */
    public void initGpSkin()
    {
        gpSkinSdk = new GpSkinSdk(this);
        gpSkinSdk.setEventListener(this);
        gpSkinSdk.setMeasureListener(this);
        deviceManager = new GpSkinDeviceManager(gpSkinSdk);
        isInitialize = true;
    }

    /**
     * Scans for a GPSkin device and connects to the first one found.
     */
    public void scanDevice()
    {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        bluetoothLeScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null)
        {
            bluetoothLeScanner.startScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            if (result.getScanRecord() != null && gpSkinSdk.matchesScanRecord(result.getScanRecord().getBytes()))
            {
                bluetoothLeScanner.stopScan(this);
                if (bluetoothGatt != null)
                {
                    bluetoothGatt.close();
                }
                bluetoothGatt = result.getDevice().connectGatt(ViewTaskActivity.this, false, gattCallback);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            gpSkinSdk.handleConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            gpSkinSdk.handleServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            gpSkinSdk.handleCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            gpSkinSdk.handleCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            gpSkinSdk.handleCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            gpSkinSdk.handleDescriptorWrite(gatt, descriptor, status);
        }
    };

    @Override
    public void onDeviceConnected()
    {
        isDeviceConnected = true;
        gpSkinSdk.startSession();
        EventBus.getDefault().post(GpSkinCallbacks.CONNECTED);
    }

    @Override
    public void onDeviceDisconnected()
    {
        isDeviceConnected = false;
        EventBus.getDefault().post(GpSkinCallbacks.DISCONNECTED);
    }

    @Override
    public void onServicesDiscovered()
    {
        gpSkinSdk.readDeviceName();
    }

    @Override
    public void onCharacteristicNotifyEnabled()
    {
    }

    @Override
    public void onDeviceNameRead(String deviceName)
    {
        gpSkinSdk.readManufacturerName();
    }

    @Override
    public void onManufacturerNameRead(String manufacturerName)
    {
        gpSkinSdk.readModelNumber();
    }

    @Override
    public void onModelNumberRead(String modelNumber)
    {
        gpSkinSdk.readSerialNumber();
    }

    @Override
    public void onSerialNumberRead(String serialNumber)
    {
        gpSkinSdk.readFinalInfo();
    }

    @Override
    public void onLicenseExpired()
    {
        EventBus.getDefault().post(GpSkinCallbacks.FAILED);
    }

    @Override
    public void onStateChanged(State state)
    {
    }

    @Override
    public void onMeasureReady()
    {
        EventBus.getDefault().post(GpSkinCallbacks.READY);
    }

    @Override
    public void onMeasureStart()
    {
        EventBus.getDefault().post(GpSkinCallbacks.START);
    }

    /**
     * A reading with a zero TEWL or SCH is invalid; a valid one is posted, then DONE.
     */
    @Override
    public void onMeasureDone(SkinMeasurement measurement, MeasuredDevice device)
    {
        if (deviceManager == null || !deviceManager.measuring)
        {
            return;
        }
        if (measurement.getTewl() == 0 || measurement.getSch() == 0)
        {
            EventBus.getDefault().post(GpSkinCallbacks.INVALID_MEASUREMENT);
        }
        else
        {
            EventBus.getDefault().post(measurement);
            EventBus.getDefault().post(GpSkinCallbacks.DONE);
        }
    }

    private void hideKeyboard()
    {
        View focus = getCurrentFocus();
        if (focus != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
