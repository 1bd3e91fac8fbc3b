/*
 * Runs one survey step in which the user records medications, either by picking a name and dosage
 * from a grouped, searchable list built from the step's options, or by typing them by hand,
 * optionally with photos taken through the AndroidX camera library. initialize finds the views and
 * calls getData to build the category groups, the dosage map and the unit and reason spinner
 * lists, then installs every listener. The answerModel field is the entry being edited.
 * onNextClicked validates the visible inputs, adds answerModel to answers and switches to a
 * summary list; Done then saves answers through callbacks.onSaveStep. Tapping a summary row calls
 * onMedicationClick, which makes that entry current again and refills the form. The camera path
 * goes from the take-picture click through setupCameraButtons, initStepLayout and
 * startCameraProvider to bindCameraUseCases, then capturePicture and finishCapture move the saved
 * file path into capturedImagePaths.
 */
package com.thread.TURBO.ui.layout.medicationselector;

import applogger.AppLogger;
import applogger.LogTags;

import app.session.PreferenceCache;
import app.session.ResourceUtils;

import app.ui.adapter.SimpleTextWatcher;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import io.reactivex.schedulers.Schedulers;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.sydalio.android.Sydalio;
import com.google.common.util.concurrent.ListenableFuture;
import com.thread.TURBO.R;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.imagecapturesurvey.ImageCaptureStepLayout;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import kotlin.text.Regex;

import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.body.StepBody;
import org.talberia.backbone.ui.step.layout.SurveyStepLayout;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.utils.StepHelper;
import org.talberia.backbone.utils.ViewUtils;

/**
 * Fields such as submitBar, submitBarGuide, scrollView, llHelp and tvHelp are used here without
 * being declared, so they come from FixedSubmitBarLayout. Implementing OnMedicationClickListener
 * lets the summary adapter report row taps back to onMedicationClick.
 */
public class MedicationSelectorStepLayout extends FixedSubmitBarLayout
        implements View.OnClickListener, SelectedMedicationAdapter.OnMedicationClickListener {

    /**
     * Suffix added to the timestamp file name in capturePicture. Being public and static, one
     * value is shared by every instance of this layout.
     */
    public static String imageExtension = ".jpeg";

    /**
     * Absolute paths of the pictures for the entry being edited. CapturedImageAdapter is built
     * over this same list object, so the code only ever clears it, adds to it and notifies the
     * adapter, and never reassigns it. finishCapture appends to it, onMedicationClick refills it
     * from a saved model, and the add-another handler empties it.
     */
    private ArrayList<String> capturedImagePaths = new ArrayList<>();
    private SelectedMedicationAdapter selectedAdapter;
    private RecyclerView selectedDetailsRecycler;
    /**
     * Reason labels from the step, localized in place by getData. When it stays null,
     * updateNumericInputMode turns numeric dosage off.
     */
    private String[] reasonOptions;
    String dosageUnitPositionPlaceholder = null;
    private TextView skipText;

    /**
     * Index into the sorted categoryGroups of the category whose child was tapped last. Starts at
     * 0, so before any tap the first category is used wherever a category is written into
     * answerModel.
     */
    public int selectedCategoryIndex;

    /**
     * One TitledImageList per category, built by getData from medicationsByCategory and sorted by
     * title. GroupedMedicationAdapter copies it once at construction; selectedCategoryIndex
     * indexes into this list, not into the adapter's filtered copy.
     */
    ArrayList<TitledImageList> categoryGroups = new ArrayList<>();
    private MedicationSelectorStep medicationStep;
    private List<TaskModel.MedicationOption> medicationOptions =
            new ArrayList<TaskModel.MedicationOption>();
    ArrayList<String> categoryMedicationNames = new ArrayList<String>();
    /**
     * Maps a medication name to its sorted dosage labels. When language is confirmed the key is
     * the localized name. loadItems looks up the trimmed text of selectedMedicationText here, so a
     * key must equal the name shown in the list for its dosages to load.
     */
    Hashtable<String, List<String>> dosagesByMedication = new Hashtable<String, List<String>>();
    Hashtable<String, List<String>> dosageUnitsByMedication = new Hashtable<String, List<String>>();
    /**
     * Maps a category title to the sorted names of all options in that category. getData puts the
     * same title once for each option of that category, and each put stores an equal list.
     */
    Hashtable<String, ArrayList<String>> medicationsByCategory = new Hashtable<String, ArrayList<String>>();
    private String[] dosageUnitOptions;
    /**
     * Starts true. updateNumericInputMode can only set it to false. It chooses numeric or text
     * filtering in the dosage watchers, whether the unit and dose-count sections appear, and which
     * checks onNextClicked runs. initialize reads it for input types before updateNumericInputMode
     * runs.
     */
    private boolean numericDosage = true;
    /**
     * Datacheck records added by the soft-check branches of onNextClicked and passed to a step
     * result. Nothing here clears it, so each press that reaches a soft check adds another record.
     */
    public List<Datacheck> dataChecks = new ArrayList<Datacheck>();
    /**
     * Backing list of dosageUnitSpinner. Index 0 holds the select-unit prompt and the step's units
     * follow, which is why the spinner listener treats position 0 as no unit chosen.
     */
    ArrayList<String> dosageUnitList = new ArrayList<String>();
    boolean hasFooter = false;
    boolean messageEnabled = false;
    String addMessage;
    /**
     * Set once the add-message popup has been shown, so a child tap or the no-medication text
     * shows it at most once. initialize also sets it when restoring saved answers.
     */
    boolean popupShown = false;
    /**
     * Filled by getValidationData. When dataCheckRequired is set, an empty hard NOT_BLANK check
     * makes a failed Next show a blocking dialog. Otherwise an empty soft one records a Datacheck
     * with softCheckId and offers to continue.
     */
    boolean dataCheckRequired = false;
    List<DataEditChecks> dataEditChecks = null;
    private String softCheckId, hardCheckId;
    private boolean softCheckEmpty = false;
    private boolean hardCheckEmpty = false;
    int reasonPosition;

    private String stepIdentifier;
    /**
     * Guards showRecaptureOptions. It is true while the live preview is ready for a shot and false
     * from the press until the 1.5 s review delay ends, so presses in between are ignored.
     */
    private boolean isCapturing = false;
    int captureCount = 0;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    int dosageUnitPosition;

    private ProcessCameraProvider cameraProvider;
    private PreviewView cameraPreview;
    /**
     * Only ever assigned 0. initStepLayout passes it through resetCameraView to
     * startCameraProvider as the lens number, and only 2 selects the front lens, so the back lens
     * is bound.
     */
    private int captureState;
    /**
     * Lens used by the last bind. capturePicture saves the image mirrored when this is the front
     * lens.
     */
    private int lensFacing;
    /**
     * Created anew on each bind. capturePicture uses it, so a picture can only be taken after
     * bindCameraUseCases has run.
     */
    private ImageCapture imageCapture;
    private ExpandableListView medicationExpandableList;
    private GroupedMedicationAdapter groupAdapter;
    private LinearLayout cameraBackground;

    private Button captureButton;
    private TextView recaptureText;
    LinearLayout pictureContainer, reasonContainer, dosageUnitContainer, numberOfDosesContainer;

    /**
     * Screen width and height in pixels, minus the navigation bar height, recorded when the camera
     * opens. The preview and review heights subtract fixed dimensions from previewHeight.
     */
    private int previewHeight = 0, previewWidth = 0;

    /**
     * Path of the last saved picture, waiting for finishCapture to add it to capturedImagePaths.
     * finishCapture sets it back to empty so the same file is added only once.
     */
    String imagePath;
    public StepResult initialResult;
    public StepBody stepBody;
    private ListView medicationListView;
    EditText dosageEdit;
    private ImageView capturedImage;
    LinearLayout selectDosageContainer, noMedicationContainer;
    private TextView takePictureText;
    private TextView viewMedicationListText;
    EditText brandGenericEdit;
    private TextView detailsText;
    private TextView selectReasonText;
    private TextView noMedicationText;
    EditText otherReasonEdit;
    private TextView titleText, selectedMedicationText, dosageTitleText;
    RelativeLayout dosageBackground;
    private RelativeLayout searchBackground;
    private RelativeLayout medicationContainer;
    LinearLayout addMedicationContainer;
    private TextView addAnotherMedicationText;
    TextView footerText;
    EditText otherDosageEdit;
    EditText dosageQuantityEdit;
    SearchView searchView;
    private RecyclerView capturedImagesRecycler;
    /**
     * Confirmed entries of this step. The same list object is shared with
     * SelectedMedicationAdapter and passed to setResult by onComplete. An edited entry is removed
     * with remove and added again.
     */
    private ArrayList<MedicationAnswerModel> answers;
    private CapturedImageAdapter capturedImagesAdapter;
    private MedicationSearchAdapter dosageAdapter;
    private ImageView imageCaptureButton;
    private ViewTaskActivity taskActivity;
    private Spinner dosageUnitSpinner, reasonSpinner;
    EditText dosageUnitEdit, numberOfDosageEdit;
    private ImageView searchIcon;
    private FrameLayout takePictureContainer;
    private FrameLayout captureLayout;
    private ProgressBar progressBar;

    /**
     * Backing list of reasonSpinner: the select-reason prompt at index 0, then the step's reasons,
     * then an Other label when addOtherReason is set. blankIfFirst and the spinner listener both
     * rely on the prompt being first.
     */
    ArrayList<String> reasonList = new ArrayList<String>();
    /**
     * Text of the unit spinner's current row. It equals the select-unit prompt when no unit is
     * chosen, which the unit checks in onNextClicked compare against.
     */
    String selectedDosageUnit;
    /**
     * Entry under edit. Text watchers and spinner listeners write into whichever instance this
     * field holds when they fire, so replacing it (add another, onMedicationClick, after saving
     * with pictures) sends all later edits to the new instance.
     */
    MedicationAnswerModel answerModel;
    public ImageCaptureStepLayout imageCaptureLayout;
    private TextView pageNumberText;
    private List<String> dosageItems;


    /**
     * The cast means this layout can only be built with a ViewTaskActivity as context; any other
     * context throws ClassCastException here.
     */
    public MedicationSelectorStepLayout(Context context) {
        super(context);
        taskActivity = (ViewTaskActivity) context;
    }

    /**
     * Maps a raw unit code to its display label, case-sensitively, so "mL" matches but "ml" does
     * not. Codes with a slash go through Sydalio.getString with a key that keeps the slash, plus
     * the resource string. An unknown code, such as "tablet", returns the literal DEFAULT, which
     * getData takes as the signal to use a per-index key. A null code throws NullPointerException
     * in the switch; getData avoids this by passing the value concatenated with "", which turns
     * null into "null".
     */
    public String getDosageUnitLabel(String unitname) {
        String label;
        switch (unitname) {
            case "g":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_g);
                break;
            case "mg":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_mg);
                break;
            case "mg/g":
                label = Sydalio.getString("dosageUnits_mg/g", Sydalio.getString(getContext(), R.string.dosageUnits_mg_g));
                break;
            case "mg/ml":
                label = Sydalio.getString("dosageUnits_mg/ml", Sydalio.getString(getContext(), R.string.dosageUnits_mg_ml));
                break;
            case "mg/cm2":
                label = Sydalio.getString("dosageUnits_mg/cm2", Sydalio.getString(getContext(), R.string.dosageUnits_mg_cm2));
                break;
            case "mcg":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_mcg);
                break;
            case "mcg/ml":
                label = Sydalio.getString("dosageUnits_mcg/ml", Sydalio.getString(getContext(), R.string.dosageUnits_mcg_ml));
                break;
            case "IU":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_IU);
                break;
            case "%":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_percentage);
                break;
            case "mL":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_mL);
                break;
            case "mcg/hr":
                label = Sydalio.getString("dosageUnits_mcg/hr", Sydalio.getString(getContext(), R.string.dosageUnits_mcg_hr));
                break;
            case "breaths":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_breaths);
                break;
            case "mEq":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_mEq);
                break;
            case "tbsp":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_tbsp);
                break;
            case "tbp":
                label = Sydalio.getString(getContext(), R.string.dosageUnits_tbp);
                break;
            default:
                label = "DEFAULT";
                break;
        }
        return label;
    }

    /**
     * Builds the prefix of per-step Sydalio keys. A null activityId gives the name alone;
     * otherwise userVersionId wins over activityId. For example, activity "a1", version "v2" and
     * name "meds" give "v2_meds", and with a null version they give "a1_meds".
     */
    public String buildLocalizationKey(String activityId, String userVersionId, String name) {
        String activityKey = activityId == null ? name : (userVersionId != null ? userVersionId + '_' + name : activityId + '_' + name);
        return activityKey;
    }

    /**
     * Puts the camera area back into live-preview mode: progress off, gray border, preview
     * visible, still image hidden. It then requests a camera provider. The state argument only
     * reaches startCameraProvider as the lens number.
     */
    private void resetCameraView(int state) {
        taskActivity.shouldShowProgress = false;
        isCapturing = true;
        cameraBackground.setBackground(getResources().getDrawable(R.drawable.button_square_gray_border));
        cameraPreview.setVisibility(View.VISIBLE);
        capturedImage.setVisibility(View.GONE);
        captureState = 0;
        startCameraProvider(state);
    }

    /**
     * Creates the step's body class by reflection through a constructor taking (Step, StepResult).
     * Any failure, including a missing constructor or a constructor that throws, is logged and
     * rethrown as a RuntimeException, which aborts initialize.
     */
    static public StepBody createStepBody(MedicationSelectorStep step, StepResult result) {
        StepBody stepBody;
        try {
            Class theClass = step.getStepBodyClass();
            Constructor Constructor = theClass.getConstructor(Step.class, StepResult.class);
            stepBody = (StepBody) Constructor.newInstance(step, result);

        } catch (Exception e) {
            AppLogger.errorClass(SurveyStepLayout.class, "createStepBody()");
            throw new RuntimeException(e);
        }
        return stepBody;
    }

    /**
     * Can only clear numericDosage, never set it: it clears it when the step has no reasons, or
     * when the first option's dosageUnits is null. An empty option list leaves it unchanged.
     * initialize ignores the returned value.
     */
    private boolean updateNumericInputMode(String[] reasonOptions, List<TaskModel.MedicationOption> medicationOptions) {
        if (reasonOptions == null) {
            numericDosage = false;
        } else if (medicationOptions.size() > 0) {
            if (medicationOptions.get(0).dosageUnits == null) {
                numericDosage = false;
            }
        }

        return numericDosage;
    }


    /**
     * Returns "" when item is at index 0 of list, and item unchanged otherwise, including null or
     * a value not in the list. For example, reasonList ["Select reason", "Pain"] with "Select
     * reason" gives "", and with "Pain" gives "Pain".
     */
    private String blankIfFirst(ArrayList<String> list, String item) {
        int index = list != null ? list.indexOf(item) : -1;
        if (index == 0) {
            item = "";// index 0 item is guidance, so equivalent to no selection.
        }
        return item;
    }

    /**
     * Edit mode: hides the summary list and the add-another link, and makes the positive button
     * run onNextClicked.
     */
    private void setNextSubmitAction() {
        selectedDetailsRecycler.setVisibility(GONE);
        addAnotherMedicationText.setVisibility(GONE);
        submitBar.setPositiveTitle(ResourceUtils.getFormattedString(R.string.next));
        submitBar.setPositiveAction(this::submitNext);
    }

    /**
     * Fallback for onErrorReturn in the search pipeline. A failed search emits "", which
     * filterCategories treats as showing every category.
     */
    private static String emptyOnError(Throwable e) throws Exception {
        return "";
    }

    /**
     * The user's term is used as raw pattern syntax after a case-insensitive flag. An invalid
     * pattern such as "(" throws inside the constructor and gives null here, and filterCategories
     * then matches no child for that term.
     */
    private static Regex compileSearchRegex(String term) {
        try {
            return new Regex("(?i)" + term);
        } catch (PatternSyntaxException e) {
            return null;
        }
    }

    /**
     * Re-emits the term after 100 ms on RxJava's default computation scheduler for delay. As the
     * inner source of switchMap, it is dropped when a newer term arrives, so only a term left
     * unchanged for 100 ms reaches the subscriber.
     */
    private static ObservableSource createSearchObservable(String term) throws Exception {
        return Observable.just(term)
                .delay(100, TimeUnit.MILLISECONDS)
                .doOnError(MedicationSelectorStepLayout::swallowError)
                .onErrorReturn(MedicationSelectorStepLayout::emptyOnError);
    }

    /**
     * No-op doOnError hook. The error itself is replaced by onErrorReturn, which comes next in the
     * chain.
     */
    private static void swallowError(Throwable throwable) throws Exception {
    }

    /**
     * submitNext, submitDone, submitNextFromBar and submitSkip adapt the submit bar's one-argument
     * actions to the no-argument handlers and ignore the argument.
     */
    private void submitNext(Object unused) {
        onNextClicked();
    }

    private void submitDone(Object unused) {
        onComplete();
    }

    private void submitNextFromBar(Object unused) {
        onNextClicked();
    }

    private void submitSkip(Object unused) {
        onSkipClicked();
    }

    /**
     * Positive button of the soft-check dialog. It saves stepResult as it stands with ACTION_NEXT
     * and does not call setResult here.
     */
    private void saveStepOnConfirm(DialogInterface dialog, int which) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, medicationStep, stepResult);
    }

    private void bindCameraWithLens(int lens) {
        bindCameraUseCases(cameraProvider, lens);
    }

    /**
     * Builds preview, analysis and capture use cases set to the preview display's current
     * rotation, and binds them to the activity's lifecycle. It reads cameraPreview.getDisplay(),
     * so the PreviewView must be attached; fetchCameraProvider runs it through cameraPreview.post.
     */
    void bindCameraUseCases(ProcessCameraProvider cameraProvider, int lens) {
        Preview preview =
                new Preview.Builder()
                        .setTargetRotation(cameraPreview.getDisplay().getRotation())
                        .build();

        // The back lens is used unless lens is 2. initStepLayout always ends up passing 0, so the
        // back lens is chosen.
        lensFacing = CameraSelector.LENS_FACING_BACK;
        if (lens == 2) {
            lensFacing = CameraSelector.LENS_FACING_FRONT;
        }

        CameraSelector cameraSelector =
                new CameraSelector.Builder()
                        .requireLensFacing(lensFacing)
                        .build();

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetRotation(cameraPreview.getDisplay().getRotation())
                .build();
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(cameraPreview.getDisplay().getRotation())
                .build();

        preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());
        // Drops any earlier binding first, so opening the camera again replaces the use cases
        // instead of adding to them.
        cameraProvider.unbindAll();

        cameraProvider.bindToLifecycle(
                taskActivity,
                cameraSelector,
                preview,
                imageAnalysis,
                imageCapture);
    }

    /**
     * Fetch camera provider
     */
    private void fetchCameraProvider(int lens) {
        // The listener runs only after the future has completed, so get() returns at once. If it
        // fails, the exception is ignored, cameraProvider keeps its old value and nothing is
        // bound.
        try {
            cameraProvider = cameraProviderFuture.get();
            cameraPreview.post(() -> bindCameraWithLens(lens));
        } catch (ExecutionException | InterruptedException e) {
        }
    }

    private void startCameraProvider(int lens) {
        // Requests a new future on every call. The listener runs on the main executor, so
        // fetchCameraProvider and the posted bind both run on the UI thread.
        cameraProviderFuture = ProcessCameraProvider.getInstance(taskActivity);
        cameraProviderFuture.addListener(
                () -> {
                    fetchCameraProvider(lens);
                },
                ContextCompat.getMainExecutor(taskActivity));
    }

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture = null;
    /**
     * Single background thread on which takePicture delivers its callbacks; capturePicture moves
     * all view work from there to the UI thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set by the cancel text so finishCapture does not add the pending imagePath; the Done button
     * sets it back to false.
     */
    private boolean skipRequested = false;
    private Disposable searchSubscription;

    /**
     * Query pipeline: empty queries reset the highlight but still pass, repeats of the same term
     * are dropped, and each term is re-emitted after 100 ms. On the main thread the result expands
     * all groups and filters. Called from initialize and from every showMedicationList, each call
     * replacing the previous subscription.
     */
    public void startSearchFilter() {
        if (searchSubscription != null) {
            searchSubscription.dispose();
        }
        // The 3 ms debounce only merges keystrokes that arrive within 3 ms; the 100 ms delay in
        // createSearchObservable, under switchMap, does the real settling. The subscriber runs on
        // the main thread because it changes list views.
        searchSubscription = SearchQueryHelper.observeSearchQueries(searchView)
                .debounce(3, TimeUnit.MILLISECONDS)
                .filter(
                        new Predicate<String>() {
                            @Override
                            public boolean test(String s) {
                                // This runs before distinctUntilChanged, so the highlight is
                                // cleared even when an empty term is then dropped as a repeat.
                                if (s.isEmpty()) {
                                    groupAdapter.setSearchFilter(null);
                                }
                                return true;
                            }
                        })
                .distinctUntilChanged()
                .switchMap(MedicationSelectorStepLayout::createSearchObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String term) {
                        // Expands at the old group count before filtering; filterCategories
                        // expands again once the new groups exist.
                        expandAllGroups();
                        groupAdapter.filterCategories(term);
                    }
                });

    }

    /**
     * Expands each group the adapter shows at this moment, then sets an explicit list height from
     * measured rows, with no extra estimate.
     */
    private void expandAllGroups() {
        int total = groupAdapter.getGroupCount();
        for (int group = 0; group < total; group++) {
            medicationExpandableList.expandGroup(group);
        }
        setExpandableListHeight(medicationExpandableList, total, 0);
    }


    /**
     * The parameter is already a MedicationSelectorStep, so the instanceof test fails only for
     * null, which then throws IllegalStateException.
     */
    private void setStep(MedicationSelectorStep step
    ) {
        if (step instanceof MedicationSelectorStep ==false) {
            throw new IllegalStateException(
                    "Medicationsteplayout only works with MedicationSelectorStep");
        }
        medicationStep = (MedicationSelectorStep) step;
    }

    /**
     * Replaces the entry under edit; watchers and spinner listeners write into the new instance
     * from then on.
     */
    private void setmedicationAnswerModel(MedicationAnswerModel answerModels
    ) {
        answerModel = answerModels;
    }


    /**
     * Unbinds the camera, stores answers as the step result and advances. The summary's Done
     * button calls this.
     */
    private void onComplete() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }

        stepResult.setResult(answers);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, medicationStep, stepResult);
    }

    /**
     * Continue saves through saveStepOnConfirm. Cancel only closes the dialog, and the Datacheck
     * already added stays in dataChecks.
     */
    private void showSoftCheckDialog(Context context) {

        Sydalio.setNegativeButton(
                Sydalio.setPositiveButton(
                        Sydalio.setMessage(new AlertDialog.Builder(context), R.string.rsb_soft_not_empty_data_check),
                        R.string.label_continue, this::saveStepOnConfirm),
                R.string.label_cancel, null)
                .create().show();
    }

    /**
     * Has only a dismiss button, so a hard check keeps the user on this step.
     */
    private void showHardCheckDialog(Context context) {
        Sydalio.setNegativeButton(
                Sydalio.setMessage(new AlertDialog.Builder(context), R.string.rsb_hard_not_empty_data_check),
                R.string.rsb_ok, null)
                .create().show();
    }

    /**
     * Reads the step's flag and scans every edit check. For SOFT and for HARD, a NOT_BLANK check
     * sets the matching empty flag from whether its value is empty and keeps its id; with several
     * such checks the last one wins. Check and type are compared case-insensitively. check.check,
     * check.type and check.value must be non-null, or this throws NullPointerException.
     */
    private void getValidationData() {
        dataCheckRequired = medicationStep.dataconfigurecheck;
        dataEditChecks = medicationStep.dataEditChecks;
        if (dataEditChecks != null && dataEditChecks.size() > 0) {
            for (DataEditChecks check : dataEditChecks) {
                if (check.check.equalsIgnoreCase("SOFT") &&
                        !check.type.isEmpty() && check.type.equalsIgnoreCase("NOT_BLANK")) {
                    softCheckEmpty = check.value.isEmpty();
                    softCheckId = check.id;
                }

                if (check.check.equalsIgnoreCase("HARD")) {
                    if (!check.type.isEmpty() && check.type.equalsIgnoreCase("NOT_BLANK")) {
                        hardCheckEmpty = check.value.isEmpty();
                        hardCheckId = check.id;
                    }
                }
            }
        }
    }

    /**
     * Runs on each take-picture tap, after that click has found the camera views. It installs the
     * capture, cancel and recapture handlers, sets up the page label, locks scrolling, and starts
     * the camera through initStepLayout only when permission is held and no PIN prompt is pending.
     * Otherwise it asks for permission, and the granted event calls initStepLayout later.
     */
    public void setupCameraButtons() {
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current text stands for the mode: Done closes the camera and keeps
                // the picture, and the capture label takes a picture.
                if (captureButton.getText().toString().equals(ResourceUtils.getFormattedString(R.string.done))) {
                    skipRequested = false;
                    try {
                        finishCapture();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (captureButton.getText().toString().equals(ResourceUtils.getFormattedString(R.string.capture_image_text))) {
                    showRecaptureOptions();
                }
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the camera the same way Done does, but skipRequested keeps
                // finishCapture from adding imagePath to the list.
                skipRequested = true;
                try {
                    finishCapture();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        recaptureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recapture gives the preview back its live size (screen height minus 140 dp),
                // removes the review padding and restores the capture label. The camera was not
                // unbound, so no new bind is needed.
                isCapturing = true;

                ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();
                params.width = previewWidth;
                params.height = previewHeight - ResourceUtils.getDimensionPixelSize(R.dimen.d_140dp);
                cameraPreview.setLayoutParams(params);

                cameraBackground.setPadding(0, 0, 0, 0);
                Sydalio.setText(captureButton,
                        Sydalio.getString(getResources(), R.string.capture_image_text));
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    Sydalio.setText(captureButton,
                            Sydalio.getString("capture_image_text",
                                    Sydalio.getString(getResources(), R.string.capture_image_text)));
                }
                recaptureText.setVisibility(View.GONE);

                if (isCapturing) {
                    taskActivity.shouldShowProgress = false;
                    isCapturing = true;
                    cameraBackground.setBackground(getResources().getDrawable(R.drawable.button_square_gray_border));
                    cameraPreview.setVisibility(View.VISIBLE);
                    capturedImage.setVisibility(View.GONE);
                    captureState = 0;
                }
            }
        });
        // Page label built as "2", the localized label and "2"; it stays hidden until a picture
        // has been taken.
        Sydalio.setText(pageNumberText, "2 " + Sydalio.getString(getContext(), R.string.image_capture_page_no) + " 2");
        pageNumberText.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.d_25dp), 0);
        pageNumberText.setVisibility(View.GONE);
        recaptureText.setVisibility(View.GONE);
        cameraBackground.setBackground(null);
        answerModel.setFromList(false);

        setProgressLayoutVisibilityOff();

        // isPerGrant reads as true when it was never written, so a first visit takes the first
        // branch. The granted and notgranted events in onEvent write it.
        boolean permGranted = PreferenceCache.getPreferences(true).getBoolean("isPerGrant", true);

        if (permGranted) {
            // Clears the activity's event registrations and registers this layout, so onEvent
            // receives the permission and data events.
            taskActivity.unRegisterAllEvents();
            taskActivity.registerEvent(this);
            if (hasFooter) {
                footerText.setVisibility(View.GONE);
            }
            // When checkPermission(false) returns false, checkPermission(true) is called instead,
            // and the camera start waits for the granted event.
            if (taskActivity.checkPermission(false)) {
                if (!taskActivity.isPinRequested) {
                    captureLayout.setVisibility(View.VISIBLE);
                    if (hasFooter) {
                        footerText.setVisibility(View.GONE);
                    }
                    initStepLayout();
                }
            } else {
                taskActivity.checkPermission(true);
            }
        } else {
            taskActivity.unRegisterAllEvents();
            taskActivity.registerEvent(this);
            boolean check = taskActivity.checkPermission(false);
            if (!check) {
                taskActivity.checkPermission(true);
            } else {
                if (!taskActivity.isPinRequested) {
                    initStepLayout();
                }
            }
        }
        // Consumes every touch on the scroll view, so the page cannot scroll while the camera is
        // shown. finishCapture installs a listener that returns false.
        scrollView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setScrollViewProperties();
    }

    // height of the system navigation bar, or 0 if there is none
    private int getNavigationBarHeight() {
        if (hasNavigationBar(taskActivity.getResources())) {
            // Looks up the framework's navigation_bar_height dimension by name; getIdentifier
            // returns 0 when that name does not exist.
            int resourceId = taskActivity.getResources()
                    .getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return taskActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Hides the activity's progress layout and, when a step is set, returns the camera to live
     * preview and binds it. stepIdentifier is recorded here, and capturePicture builds its folder
     * from it.
     */
    public void initStepLayout() {
        setProgressLayoutVisibilityOff();
        if (medicationStep != null) {
            resetCameraView(captureState);
            stepIdentifier = medicationStep.getIdentifier();
        }
    }

    /**
     * Returns true whenever the framework defines a config_showNavigationBar resource, without
     * reading its boolean value.
     */
    public boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0;
    }


    /**
     * Takes a picture and, 1.5 s later whether or not the save has finished, switches to review
     * mode: page label, recapture and cancel shown, button set to Done. Clearing isCapturing at
     * the start ignores further presses until the delayed block sets it false again.
     */
    private void showRecaptureOptions() {
        if (isCapturing) {
            isCapturing = !isCapturing;
            Util.showProgressDialog(getContext(), ResourceUtils.getFormattedString(R.string.please_wait), false);
            captureButton.setEnabled(false);
            capturePicture();

            // new Handler() binds to the calling thread's looper; this runs from a click, so the
            // delayed block runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.hideProgressDialog();
                    pageNumberText.setVisibility(View.VISIBLE);
                    recaptureText.setVisibility(View.VISIBLE);
                    skipText.setVisibility(View.VISIBLE);
                    Sydalio.setText(recaptureText, R.string.recapture_image_text);
                    Sydalio.setText(skipText,
                            ResourceUtils.getFormattedString(R.string.rsb_cancel));

                    Sydalio.setText(captureButton,
                            ResourceUtils.getFormattedString(R.string.done));
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        Sydalio.setText(recaptureText,
                                Sydalio.getString("recapture_image_text",
                                        Sydalio.getString(getResources(), R.string.recapture_image_text)));
                        Sydalio.setText(skipText,
                                Sydalio.getString("rsb_cancel",
                                        Sydalio.getString(getResources(), R.string.rsb_cancel)));
                        Sydalio.setText(captureButton,
                                Sydalio.getString("done", Sydalio.getString(getResources(), R.string.done)));
                    }
                    isCapturing = false;
                }
            }, 1500);
        }
    }

    /**
     * Saves to filesDir/dirName/stepIdentifier/<answerModel hashCode>/<timestamp>.jpeg, so each
     * entry's pictures go to their own folder. The hh field in the pattern is the 12-hour hour, so
     * 14:05:09 and 02:05:09 give the same digits, and two shots in the same second get the same
     * name.
     */
    void capturePicture() {
        String directoryPath = taskActivity.getFilesDir()
                + "/" + medicationStep.dirName
                + "/" + stepIdentifier
                + "/" + answerModel.hashCode()
                + "/";

        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        Locale loc = Locale.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss", loc);
        String fileName = String.format("%s%s", formatter.format(new Date()), imageExtension);
        File outputFile = new File(file, fileName);
        try {
            // Deletes any file with that name and creates an empty one in its place before the
            // capture writes to it.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        // Front-lens shots are saved mirrored horizontally.
        metadata.setReversedHorizontal(lensFacing == CameraSelector.LENS_FACING_FRONT);
        ImageCapture.OutputFileOptions options =
                new ImageCapture.OutputFileOptions.Builder(outputFile).setMetadata(metadata).build();
        imageCapture.takePicture(options, executor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                // The thumbnail shown is the preview's current frame from getBitmap, not the saved
                // file. imagePath is set only in this callback.
                ThreadUtils.runOnUiThread(
                        () -> {
                            Util.hideProgressDialog();
                            Bitmap bitmap = cameraPreview.getBitmap();

                            capturedImage.setVisibility(View.VISIBLE);

                            capturedImage.setImageBitmap(bitmap);
                            cameraPreview.setVisibility(View.GONE);
                            imagePath = outputFile.getAbsolutePath();
                            AppLogger.verboseFormat("", "imagePath " + imagePath);
                            int toppadding = getResources().getDimensionPixelSize(R.dimen.d_30dp);
                            int sidepadding = getResources().getDimensionPixelSize(R.dimen.d_25dp);
                            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.d_5dp);
                            cameraBackground.setBackground(getResources().getDrawable(R.drawable.button_square_gray_border));
                            cameraBackground.setPadding(sidepadding, toppadding, sidepadding, paddingBottom);
                            LinearLayout.LayoutParams pars = (LinearLayout.LayoutParams) cameraPreview.getLayoutParams();
                            // Review mode shrinks the preview to the screen height minus 250 dp.
                            // For example, 2274 px minus 750 px at density 3 gives 1524 px.
                            // Recapture restores the 140 dp offset.
                            pars.height = previewHeight - getResources().getDimensionPixelSize(R.dimen.d_250dp);
                            pars.width = previewWidth;
                            cameraPreview.setLayoutParams(pars);

                            captureButton.setEnabled(true);
                        });
            }

            @Override
            public void onError(ImageCaptureException exception) {
                // Runs on the executor thread; view work moves to the UI thread. imagePath keeps
                // its previous value.
                ThreadUtils.runOnUiThread(
                        () -> {
                            Util.hideProgressDialog();
                            captureButton.setEnabled(true);
                        });
                exception.printStackTrace();
            }
        });
    }

    /**
     * Leaves camera mode: hides the camera views, shows the form sections that apply, lets the
     * scroll view scroll again and, unless cancelled, moves imagePath into capturedImagePaths. The
     * unit section appears only when the step has other units and numeric dosage is on; the reason
     * section appears only when reasons are collected.
     */
    public void finishCapture() throws IOException {
        taskActivity.shouldShowProgress = true;
        takePictureContainer.setVisibility(View.GONE);
        captureLayout.setVisibility(View.GONE);
        if (hasFooter) {
            footerText.setVisibility(View.VISIBLE);
        }
        addMedicationContainer.setVisibility(View.VISIBLE);
        noMedicationContainer.setVisibility(View.VISIBLE);
        pictureContainer.setVisibility(View.VISIBLE);
        if (medicationStep.dosageUnitsOther != null && medicationStep.dosageUnitsOther.length > 0 && numericDosage)
            dosageUnitContainer.setVisibility(View.VISIBLE);
        if (numericDosage) {
            updateDosageUnitVisibility(numericDosage, medicationStep.dosageUnitsOther);
            numberOfDosesContainer.setVisibility(View.VISIBLE);
        }
        if (medicationStep.canCollectReason) {
            reasonContainer.setVisibility(View.VISIBLE);
        }
        submitBar.setVisibility(View.VISIBLE);
        submitBarGuide.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        scrollView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // allow scrolling again
                return false;
            }
        });
        if (org.talberia.backbone.utils.TextUtils.isEmpty(imagePath) == false && skipRequested == false) {
            Sydalio.setText(takePictureText,
                    ResourceUtils.getFormattedString(R.string.add_another_picture));
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                Sydalio.setText(takePictureText,
                        Sydalio.getString("add_another_picture", ResourceUtils.getFormattedString(R.string.add_another_picture)));
            }
            capturedImagePaths.add(imagePath);
            // Emptying imagePath keeps a later Done from adding the same file a second time.
            imagePath = "";
            capturedImagesAdapter.notifyDataSetChanged();
        }
        if (capturedImagePaths.size() > 0) {
            capturedImagesRecycler.setVisibility(View.VISIBLE);
        } else {
            capturedImagesRecycler.setVisibility(View.GONE);
        }
        setProgressLayoutVisibilityOn();
    }

    /**
     * Builds the lookup data from medicationStep.options. For each option with a category it
     * stores the dosage labels in dosagesByMedication and the names of all options in that
     * category in medicationsByCategory. It then builds the unit and reason spinner lists and the
     * sorted category groups. With language confirmed, names, dosages, categories, units and
     * reasons are replaced by Sydalio.getString results under keys from buildLocalizationKey.
     * dosageUnitList, reasonList and medicationsByCategory are not cleared here, unlike the other
     * collections.
     */
    public void getData() {
        dosagesByMedication.clear();
        dosageUnitsByMedication.clear();

        medicationOptions = medicationStep.options;

        ArrayList<String>[] dosages = new ArrayList[medicationOptions.size()];
        ArrayList<String>[] dosageUnits = new ArrayList[medicationOptions.size()];
        categoryGroups.clear();
        for (int i = 0; i < medicationOptions.size(); i++) {
            dosages[i] = new ArrayList<String>();
            dosageUnits[i] = new ArrayList<String>();
            if (medicationOptions.get(i).category != null) {
                // A new list for each option, so every value put into medicationsByCategory is a
                // separate list object.
                categoryMedicationNames = new ArrayList<String>();

                if (medicationOptions.get(i).dosage != null) {
                    //populate dosage units
                    int j = 0;
                    // j counts only dosages that received a unit, so the n-th non-null dosage is
                    // paired with dosageUnits.get(n). For example, dosages ["10", "20"] with units
                    // ["mg", "ml"] give "10mg" and "20ml". More non-null dosages than units throws
                    // IndexOutOfBoundsException.
                    for (String dosage : medicationOptions.get(i).dosage) {

                        if (dosage != null) {
                            if (medicationOptions.get(i).dosageUnits != null && !medicationOptions.get(i).dosageUnits.isEmpty()) {
                                // String.valueOf turns a null unit into "null", so it is appended
                                // as that text.
                                String dosageUnit = String.valueOf(medicationOptions.get(i).dosageUnits.get(j));
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    String dosageToRemediate = dosage;
                                    String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_options_" + medicationOptions.get(i).optionid + "_dosages_" + j + "_label";
                                    dosageToRemediate = Sydalio.getString(key, dosageToRemediate);
                                    dosages[i].add(dosageToRemediate + dosageUnit);
                                } else {
                                    dosages[i].add(dosage + dosageUnit);
                                }

                                j++;
                            } else {
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    String dosageToRemediate = dosage;
                                    // Dosages with no letters, such as "500", are kept as they
                                    // are. Only those containing letters go through
                                    // Sydalio.getString, and that key uses the option index i.
                                    if (!dosageToRemediate.matches(".*[a-zA-Z]+.*"))
                                        dosages[i].add(dosage);
                                    else {
                                        String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_options_" + medicationOptions.get(i).optionid + "_dosages_" + i + "_label";

                                        dosageToRemediate = Sydalio.getString(key, dosageToRemediate);
                                        dosages[i].add(dosageToRemediate);
                                    }
                                } else {
                                    dosages[i].add(dosage);
                                }
                            }
                        }
                    }
                    // Plain string order, so "10mg" sorts before "5mg".
                    if (!dosages[i].isEmpty() || dosages[i] != null) {
                        Collections.sort(dosages[i]);
                    }

                    // The Other label is added after sorting so it stays last. The dosage-row
                    // click listener compares taps against this same label.
                    if (medicationStep.isAllowOtherDosage) {
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            dosages[i].add(Sydalio.getString("ethnicity_other", ResourceUtils.getFormattedString(R.string.ethnicity_other)));
                        } else {
                            dosages[i].add(ResourceUtils.getFormattedString(R.string.ethnicity_other));
                        }
                    }
                    // Hashtable rejects null keys and values, so an option with a category but no
                    // medicationName throws here.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_options_" + medicationOptions.get(i).optionid + "_name";
                        String nameToRemediate = medicationOptions.get(i).medicationName.trim();
                        nameToRemediate = Sydalio.getString(key, nameToRemediate);
                        dosagesByMedication.put(nameToRemediate, dosages[i]);
                    } else {
                        dosagesByMedication.put(medicationOptions.get(i).medicationName, dosages[i]);
                    }
                }

                if (dosageUnitsByMedication != null) {
                    if ((dosageUnitsByMedication.size() > 0) && (medicationOptions.get(i).dosageUnits != null || !medicationOptions.get(i).dosageUnits.isEmpty())) {
                        for (String dosageUnit : medicationOptions.get(i).dosageUnits) {
                            if (dosageUnit != null) {
                                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    String dosageUnitToRemediate = dosageUnit;
                                    String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_options_" + medicationOptions.get(i).optionid + "_dosageUnits_" + i + "_label";
                                    dosageUnitToRemediate = Sydalio.getString(key, dosageUnitToRemediate);
                                    dosageUnits[i].add(dosageUnitToRemediate);
                                } else {
                                    dosageUnits[i].add(dosageUnit);
                                }
                            }
                        }
                        if (!dosageUnits[i].isEmpty() || dosageUnits[i] != null) {
                            Collections.sort(dosageUnits[i]);
                        }
                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            String key1 = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_options_" + medicationOptions.get(i).optionid + "_name";
                            String nameToRemediate = medicationOptions.get(i).medicationName.trim();
                            nameToRemediate = Sydalio.getString(key1, nameToRemediate);
                            dosageUnitsByMedication.put(nameToRemediate, dosageUnits[i]);
                        } else {
                            dosageUnitsByMedication.put(medicationOptions.get(i).medicationName, dosageUnits[i]);
                        }
                    }
                }

                // Gathers every option whose category equals this one, ignoring case, including
                // the option itself. The scan repeats for each option of the category and produces
                // the same list each time.
                for (int k = 0; k < medicationOptions.size(); k++) {

                    if (medicationOptions.get(i).category.equalsIgnoreCase(medicationOptions.get(k).category)) {

                        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                            String medicationNameToRemediate = medicationOptions.get(k).medicationName.trim();
                            String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_options_" + medicationOptions.get(k).optionid + "_name";
                            medicationNameToRemediate = Sydalio.getString(key, medicationNameToRemediate);
                            categoryMedicationNames.add(medicationNameToRemediate);
                        } else {
                            categoryMedicationNames.add(medicationOptions.get(k).medicationName.trim());
                        }
                    }

                }
                // Group title: on the localized path it is looked up under
                // <prefix>_category_<category>; otherwise the raw category is used.
                String category = medicationOptions.get(i).category;
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_category_" + medicationOptions.get(i).category;
                    category = Sydalio.getString(key, medicationOptions.get(i).category);
                    medicationsByCategory.put(category, sortStrings(categoryMedicationNames));
                } else {
                    medicationsByCategory.put(category, sortStrings(categoryMedicationNames));
                }

            } else {
                AppLogger.debugFormat(LogTags.TAG, "Category Status :", "NULL");

            }
        }

        // This assignment shares the step's array, so the labels written below replace the step's
        // own entries. finishCapture, resetEntryFields and onMedicationClick later read
        // medicationStep.dosageUnitsOther and see the changed array.
        dosageUnitOptions = medicationStep.dosageUnitsOther;
        if ((dosageUnitOptions != null) && (dosageUnitOptions.length > 0)) {
            for (int al = 0; al < dosageUnitOptions.length; al++) {
                if (LanguageConfirmationActivity.isLanguageConfirmed() == true) {
                    // Known unit codes get a fixed label. Anything else, such as "tablet", returns
                    // DEFAULT and is looked up under <prefix>_dosageUnits_<index>_label.
                    String dosageUnitsToRemediate = getDosageUnitLabel(dosageUnitOptions[al] + "");
                    if (dosageUnitsToRemediate.equals("DEFAULT")) {
                        String key2 = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_dosageUnits_" + al + "_label";
                        dosageUnitOptions[al] = Sydalio.getString(key2, dosageUnitOptions[al]);
                    } else {
                        dosageUnitOptions[al] = dosageUnitsToRemediate;
                    }
                } else {
                    dosageUnitOptions = medicationStep.dosageUnitsOther;
                }
            }
        }

        if (dosageUnitOptions != null) {
            for (String unit : dosageUnitOptions) {
                dosageUnitList.add(unit);
            }
            String dosageUnitString = ResourceUtils.getFormattedString(R.string.select_dosage_unit);
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                dosageUnitString = Sydalio.getString("select_dosage_unit", ResourceUtils.getFormattedString(R.string.select_dosage_unit));
            }
            // The prompt is inserted at index 0 after the units, which moves every unit up one
            // position in the spinner.
            dosageUnitList.add(0, dosageUnitString);
        }

        // Like the units, this shares the step's reasons array, which the loop below localizes in
        // place.
        reasonOptions = medicationStep.reasons;
        if ((reasonOptions != null) && (reasonOptions.length > 0)) {
            for (int al = 0; al < reasonOptions.length; al++) {
                if (LanguageConfirmationActivity.isLanguageConfirmed() == true) {
                    String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_reasons_" + al + "_label";
                    reasonOptions[al] = Sydalio.getString(key, reasonOptions[al]);
                } else {
                    reasonOptions = medicationStep.reasons;
                }
            }
        }

        // The Other label goes after the step's reasons and the prompt goes first, giving, for
        // example, [prompt, "Pain", "Sleep", Other].
        if (reasonOptions != null) {
            for (String reason : reasonOptions) {
                reasonList.add(reason);
            }
            if (medicationStep.addOtherReason) {
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    reasonList.add(Sydalio.getString("other_reason", ResourceUtils.getFormattedString(R.string.other_reason)));
                } else {
                    reasonList.add(ResourceUtils.getFormattedString(R.string.other_reason));
                }
            }
            String reasonString = ResourceUtils.getFormattedString(R.string.select_reason_for_use);

            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                reasonString = Sydalio.getString("select_reason_for_use", ResourceUtils.getFormattedString(R.string.select_reason_for_use));
            }
            reasonList.add(0, reasonString);
        }

        // Hashtable iteration order is not defined, so groups are added in any order and
        // sortCategories puts them in title order.
        for (Map.Entry<String, ArrayList<String>> entry : medicationsByCategory.entrySet()) {
            ArrayList<String> imageList = entry.getValue();
            TitledImageList categoryGroup = new TitledImageList(entry.getKey(), imageList);
            categoryGroups.add(categoryGroup);
        }

        sortCategories(categoryGroups);
    }


    /**
     * Sorts in place with String.compareTo, which is case-sensitive: "Zyrtec" sorts before
     * "aspirin". Returns the same list it was given.
     */
    private ArrayList<String> sortStrings(ArrayList<String> items) {

        Collections.sort(items,
                new Comparator<String>() {

                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.toString().compareTo(rhs.toString());
                    }
                });
        return items;
    }

    /**
     * Orders groups by title with the same case-sensitive comparison, in place.
     */
    private ArrayList<TitledImageList> sortCategories(ArrayList<TitledImageList> items) {
        Collections.sort(items,
                new Comparator<TitledImageList>() {

                    @Override
                    public int compare(TitledImageList lhs, TitledImageList rhs) {
                        return lhs.getTitle().toString().compareTo(rhs.getTitle().toString());
                    }
                });
        return items;
    }


    /* Get the height of ListView based on number of items **/
    protected int getListViewHeightBasedOnChildren() {
        // Estimates the height without measuring, from static SurveyTask values recorded by
        // setListViewHeightBasedOnChildren: rows times (divider + average row height). For
        // example, 4 dosages, a 2 px divider and 120 px rows give 4 × 122 = 488 px. Before any
        // measurement both values are 0 and the result is 0.
        return answerModel.getDosageCount() * (SurveyTask.sharedCount + SurveyTask.sharedIndex);
    }

    /* get the height of Listview based on number of items and set custom ListView height **/
    protected void setExpandableListHeight(ExpandableListView listView, int groupCount, int estimatedItemHeight) {
        // Sets the list to the total height of the groups and children the adapter reports, added
        // to estimatedItemHeight, so the list shows all rows at once.
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();

        int totalHeight = estimatedItemHeight;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int lastChildHeight = 0;
        // measure(0, 0) passes unspecified specs, so each row reports its natural height.
        for (int i = 0; i < groupCount; i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(0, 0);
            totalHeight += groupItem.getMeasuredHeight();

            for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                View listItem = listAdapter.getChildView(i, j, false, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
                lastChildHeight = listItem.getMeasuredHeight();

            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Adds one divider fewer than the group count; children add no divider term.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        // Lists shorter than 500 px get two more rows of the last child's height. For example, 420
        // px with a last child of 60 px becomes 540 px.
        if (height < 500) {
            height += (lastChildHeight * 2);
            //add excess height
        }

        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /* Measure all items of the ListView and set its height to fit them **/
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        float maxHeight = listView.getResources().getDisplayMetrics().density * 300.0F;
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec((int) maxHeight, View.MeasureSpec.AT_MOST);
        View listItem = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row view back as convertView, so the adapter may reuse a single
            // view while measuring.
            listItem = listAdapter.getView(i, listItem, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The SurveyTask fields are static and only written while sharedIndex is 0, so only the
        // first measurement is kept. Integer division applies: 3 rows totalling 365 px store 121.
        if (SurveyTask.sharedIndex == 0) {
            // remember the item and divider heights for later height estimates
            SurveyTask.sharedIndex = totalHeight / listAdapter.getCount();
            SurveyTask.sharedCount = listView.getDividerHeight();
        }
        // Height is the sum of the rows plus a divider between each pair: count − 1 dividers.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Two-level list adapter: groups are categories and children are medication names. It keeps
     * the full category list and a filtered copy, and every getter reads the filtered copy, so
     * positions coming from the list view refer to what is currently shown. As an inner class it
     * reaches the outer layout's views, answerModel and categoryGroups directly.
     */
    public class GroupedMedicationAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<TitledImageList> filteredCategories;
        private ArrayList<TitledImageList> allCategories;

        /**
         * A non-null value turns on bold highlighting of the matching prefix in getChildView.
         */
        public void setSearchFilter(String image) {
            this.searchFilter = image;
        }

        private String getSearchFilter() {
            return searchFilter;
        }

        private String searchFilter;
        int verticalPadding;
        int groupIndent;
        int childIndent;

        /**
         * Copies the categories into two new lists, so later changes to categoryGroups are not
         * seen here. Both lists share the same TitledImageList objects.
         */
        public GroupedMedicationAdapter(Context chain, ArrayList<TitledImageList> categories) {
            this.context = chain;
            this.filteredCategories = new ArrayList<TitledImageList>();
            this.filteredCategories.addAll(categories);
            this.allCategories = new ArrayList<TitledImageList>();
            this.allCategories.addAll(categories);
            Resources resources = getResources();

            verticalPadding = getResources().getDimensionPixelSize(R.dimen.d_6dp);
            groupIndent = getResources().getDimensionPixelSize(R.dimen.d_16dp);
            childIndent = getResources().getDimensionPixelSize(R.dimen.d_32dp);
        }

        /**
         * An empty term restores every category and drops highlighting. Otherwise the term,
         * prefixed with "(?i)", is compiled as a pattern, so characters like "." or "+" act as
         * pattern syntax. Categories in which no child passes regex.containsMatchIn are left out.
         */
        public void filterCategories(String term) {
            this.filteredCategories.clear();
            if (term.isEmpty()) {
                this.filteredCategories.addAll(allCategories);
                expandAllGroups();
                setSearchFilter(null);
            } else {
                for (TitledImageList category : allCategories) {
                    ArrayList<String> images = category.getImages();
                    ArrayList<String> filteredImages = new ArrayList<>();
                    Regex regex = compileSearchRegex(term);
                    for (String image : images) {
                        if (regex != null && regex.containsMatchIn(image)) {
                            filteredImages.add(image);
                        }
                    }
                    if (filteredImages.size() > 0) {
                        TitledImageList filteredCategory =
                                new TitledImageList(category.getTitle(), filteredImages);

                        this.filteredCategories.add(filteredCategory);
                        expandAllGroups();
                    }
                    // This runs once for every category, including those with no match, so the
                    // highlight is on whenever the term is not empty.
                    setSearchFilter(term);
                }
            }
            // One refresh after the rebuild, so the list redraws from the new filtered copy.
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            TitledImageList category = filteredCategories.get(groupPosition);
            ArrayList<String> images = category.getImages();
            return images.get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Binds a medication row and its click handler. The highlight replaces the term only at
         * the start of the name, without regard to case, using searchFilter as the replacement
         * text, so the matched letters show in the case the user typed. With filter "asp",
         * "Aspirin" shows a bold "asp" followed by "irin".
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final String childName = (String) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rsb_item_text_view_title_compact, null);
            }
            TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.tv_title_compact);
            txtListChild.setPadding(childIndent, verticalPadding, 0, verticalPadding);
            if (getSearchFilter() != null) {
                Sydalio.setText(txtListChild, Html.fromHtml(childName.replaceAll(
                        "^(?i)" + searchFilter, "<b><font color = #000000>" + searchFilter + "</font></b>").trim()));

            } else {
                Sydalio.setText(txtListChild, childName);
            }
            // Binding any child row hides the selected-name text.
            selectedMedicationText.setVisibility(View.GONE);

            txtListChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a child shows its name in selectedMedicationText, hides search and
                    // the list, switches the icon to edit, opens the dosage section, and loads
                    // dosage rows through loadItems, which reads the name just set. The
                    // add-message popup appears on the first such tap only.
                    if (messageEnabled && !popupShown) {
                        ViewUtils.showPopUpDialog(context, addMessage).show();
                        popupShown = true;
                    }
                    searchBackground.setBackgroundColor(0);
                    searchView.setVisibility(View.GONE);
                    selectedMedicationText.setVisibility(View.VISIBLE);
                    Sydalio.setText(selectedMedicationText, childName);
                    // For an optional step, choosing a name hides the skip button;
                    // showMedicationList shows it again.
                    if(medicationStep.isOptional()) {
                        if (!selectedMedicationText.getText().toString().isEmpty()) {
                            submitBar.getNegativeActionView().setVisibility(View.GONE);
                        }
                    }
                    // −1 means no dosage row is marked when the new rows load.
                    answerModel.setSelectedPosition(-1);
                    medicationExpandableList.setVisibility(View.GONE);
                    searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                    searchIcon.setTag("edit");
                    selectedMedicationText.clearFocus();
                    // groupPosition counts groups of the filtered list the adapter shows when the
                    // tap happens; the index is of the same category in the full categoryGroups.
                    for (int i = 0; i < categoryGroups.size(); i++) {
                        if (categoryGroups.get(i).getTitle().equals(((TitledImageList) getGroup(groupPosition)).getTitle())) {
                            selectedCategoryIndex = i;
                        }
                    }
                    Sydalio.setText(otherDosageEdit, "");
                    selectedMedicationText.setFocusable(false);
                    selectedMedicationText.setInputType(InputType.TYPE_NULL);
                    selectDosageContainer.setVisibility(View.VISIBLE);
                    Sydalio.setText(numberOfDosageEdit, "");
                    Sydalio.setText(dosageUnitEdit, "");
                    if (numericDosage) {
                        numberOfDosesContainer.setVisibility(View.VISIBLE);
                    }
                    noMedicationText.setVisibility(View.GONE);
                    dosageItems = loadItems();

                    // When the medication has no dosages, loadItems returns null and the dosage
                    // list keeps its previous adapter.
                    if (dosageItems != null) {
                        answerModel.setDosageCount(dosageItems.size());
                        medicationListView.setAdapter(
                                new MedicationSearchAdapter(getContext(), dosageItems, answerModel));
                    }
                    // Measures the new dosage rows and fixes the list's height so all of them
                    // show.
                    setListViewHeightBasedOnChildren(medicationListView);
                    GroupedMedicationAdapter.this.setSearchFilter(null);
                    if (medicationStep.canCollectReason) {
                        reasonContainer.setVisibility(View.VISIBLE);
                        reasonSpinner.setSelection(0);
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            TitledImageList category = filteredCategories.get(groupPosition);
            ArrayList<String> images = category.getImages();
            return images.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return filteredCategories.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return filteredCategories.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group headers are bold and indented by groupIndent, children by childIndent; both use
         * the same row layout and text id.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TitledImageList titledImageList = (TitledImageList) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rsb_item_text_view_title_compact, null);
            }
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.tv_title_compact);
            Sydalio.setText(lblListHeader, titledImageList.getTitle().trim());
            lblListHeader.setTypeface(Typeface.DEFAULT_BOLD);

            lblListHeader.setPadding(groupIndent, verticalPadding, 0, verticalPadding);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Text of the reason spinner's current row. It is null until the listener first fires;
     * onNextClicked compares it with the prompt and the Other label.
     */
    String selectedReason;

    /**
     * Copies the free-text dosage into answerModel on each change. The dosage-row click adds this
     * watcher on every Other tap, so several copies may be attached, each writing the same value.
     */
    private SimpleTextWatcher otherDosageListener = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            answerModel.setDosage(otherDosageEdit.getText().toString().trim());
        }
    };
    /**
     * Copies the quantity text into answerModel. The dosage-row click adds it on every tap, so
     * several copies may be attached.
     */
    private SimpleTextWatcher quantityListener = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            answerModel.setDosageQuantity(dosageQuantityEdit.getText().toString().trim());
        }
    };


    /**
     * Same screen change as tapping a child, but it uses the name already in
     * selectedMedicationText and leaves the dosage and reason fields as they are.
     */
    public void setMedicationDosageUI() {

        searchBackground.setBackgroundColor(0);
        searchView.setVisibility(View.GONE);
        selectedMedicationText.setVisibility(View.VISIBLE);
        medicationExpandableList.setVisibility(View.GONE);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
        searchIcon.setTag("edit");
        selectedMedicationText.clearFocus();
        selectedMedicationText.setFocusable(false);
        selectedMedicationText.setInputType(InputType.TYPE_NULL);
        selectDosageContainer.setVisibility(View.VISIBLE);
        noMedicationText.setVisibility(View.GONE);
        dosageItems = loadItems();

        if (dosageItems != null) {
            answerModel.setDosageCount(dosageItems.size());
            medicationListView.setAdapter(
                    new MedicationSearchAdapter(getContext(), dosageItems, answerModel));
        }
    }

    /**
     * Looks up the trimmed selected name in dosagesByMedication and returns a new list without
     * null or empty labels. A blank or unknown name, or an empty map, leads to null, which callers
     * check before setting an adapter.
     */
    private List<String> loadItems() {
        if (!TextUtils.isEmpty(selectedMedicationText.getText()) && dosagesByMedication.size() > 0
                && dosagesByMedication.containsKey(selectedMedicationText.getText().toString().trim())) {
            List<String> items = new ArrayList<String>();
            for (String item : dosagesByMedication.get(selectedMedicationText.getText().toString().trim())) {
                if (item != null && item.length() > 0) {
                    items.add(item);
                }
            }
            return items;
        }
        // no dosages are known for this medication
        return null;
    }

    /**
     * With no configured units the free-text unit field is shown and the spinner hidden. Otherwise
     * the spinner is shown and dosageUnitEdit keeps whatever visibility it had. units must be
     * non-null because its length is read.
     */
    private void updateDosageUnitVisibility(boolean numericDosage, String[] units) {
        if (units.length == 0) {
            dosageUnitContainer.setVisibility(View.VISIBLE);
            dosageBackground.setVisibility(View.VISIBLE);
            dosageUnitEdit.setVisibility(View.VISIBLE);
            dosageUnitSpinner.setVisibility(View.GONE);
        } else {
            dosageUnitContainer.setVisibility(View.VISIBLE);
            dosageBackground.setVisibility(View.VISIBLE);
            dosageUnitSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Summary mode. The positive button becomes Done, which saves answers through onComplete.
     */
    private void showSelectedMedications() {
        // Hides every entry section and shows the summary list and the add-another link.
        medicationContainer.setVisibility(View.GONE);
        noMedicationContainer.setVisibility(View.GONE);
        pictureContainer.setVisibility(View.GONE);
        reasonContainer.setVisibility(View.GONE);
        dosageUnitContainer.setVisibility(View.GONE);
        numberOfDosesContainer.setVisibility(View.GONE);
        selectedDetailsRecycler.setVisibility(View.VISIBLE);
        addAnotherMedicationText.setVisibility(View.VISIBLE);
        submitBar.setPositiveTitle(ResourceUtils.getFormattedString(R.string.done));
        submitBar.setPositiveAction(this::submitDone);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.step_layout_for_medication_selector;
    }

    /**
     * Holds a dosage label: the tapped dosage row, or the model's dosage when a summary entry is
     * reopened, written back to the model before its dosage adapter is rebuilt.
     */
    String selectedMedicationName;

    /**
     * Reopens a saved entry for editing: it becomes answerModel, the positive button goes back to
     * Next, and the fields are refilled. For a list entry, pos 0 reopens the medication list and
     * pos 1 reopens that medication's dosage view. For a manual entry, pos 0 focuses the name
     * field and any other pos focuses the dosage field.
     */
    @Override
    public void onMedicationClick(MedicationAnswerModel model, int pos) {

        selectedAdapter.selectionEnabled = true;
        setNextSubmitAction();
        setmedicationAnswerModel(model);
        selectedMedicationName = model.getDosage();
        ViewGroup.LayoutParams params = medicationListView.getLayoutParams();
        // The dosage list's height comes from the shared estimate in
        // getListViewHeightBasedOnChildren, not from measuring rows.
        params.height = getListViewHeightBasedOnChildren();
        medicationListView.setLayoutParams(params);
        medicationListView.requestLayout();

        if (model.isFromList()) {
            if (model.isOtherSelected) {
                otherDosageEdit.setVisibility(View.VISIBLE);
                Sydalio.setText(otherDosageEdit, model.getDosage());
            } else {
                otherDosageEdit.setVisibility(View.GONE);
                Sydalio.setText(otherDosageEdit, "");
            }
            // This runs after the Other field was set above, so pos 0 hides that field again
            // before showing the list.
            if (pos == 0) {
                otherDosageEdit.setVisibility(View.GONE);
                showMedicationList();
            }
            if (pos == 1) {
                addMedicationContainer.setVisibility(View.VISIBLE);
                medicationContainer.setVisibility(View.VISIBLE);
                noMedicationText.setVisibility(View.GONE);
                selectDosageContainer.setVisibility(View.VISIBLE);
                Sydalio.setText(selectedMedicationText, model.getMedicationName());
                searchView.setVisibility(View.GONE);
                medicationExpandableList.setVisibility(View.GONE);
                selectedMedicationText.setVisibility(View.VISIBLE);
                selectedMedicationText.setFocusable(true);
                searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                searchIcon.setTag("edit");
                dosageItems = loadItems();

                medicationListView.setVisibility(View.VISIBLE);
                // Restores the unit of an Other dosage: free text when the step has no units,
                // otherwise the spinner row saved in the model.
                if ((model.getDosageUnit() != null && model.isOtherSelected)) {
                    if (medicationStep.dosageUnitsOther.length == 0) {
                        dosageUnitContainer.setVisibility(View.VISIBLE);
                        dosageBackground.setVisibility(View.VISIBLE);
                        dosageUnitEdit.setVisibility(View.VISIBLE);
                        dosageUnitSpinner.setVisibility(View.GONE);
                        Sydalio.setText(dosageUnitEdit, model.getDosageUnit());
                    } else {
                        dosageUnitContainer.setVisibility(View.VISIBLE);
                        dosageBackground.setVisibility(View.VISIBLE);
                        dosageUnitSpinner.setVisibility(View.VISIBLE);
                        dosageUnitSpinner.setSelection(model.getDosageUnitPosition());
                    }
                }
                if (model.getReason() != null) {
                    if (!model.getReason().equals("")) {
                        if (medicationStep.reasons.length > 0) {
                            reasonContainer.setVisibility(View.VISIBLE);
                            reasonSpinner.setSelection(model.getReasonPosition());
                        }
                    }
                }
                // Writes the remembered dosage back into the model before MedicationSearchAdapter
                // is built over it.
                model.setDosage(selectedMedicationName);
                dosageAdapter = new MedicationSearchAdapter(getContext(), dosageItems, model);
                medicationListView.setAdapter(dosageAdapter);
                if (model.getDosageQuantity() != null) {
                    Sydalio.setText(dosageQuantityEdit, model.getDosageQuantity().trim());
                }
            }
            if (model.getNumberOfDosage() != null) {
                numberOfDosesContainer.setVisibility(View.VISIBLE);
                Sydalio.setText(numberOfDosageEdit, model.getNumberOfDosage());
            }
            if (model.getOtherReason() != null) {
                otherReasonEdit.setVisibility(View.VISIBLE);
                Sydalio.setText(otherReasonEdit, model.getOtherReason().toString());
            }
        } else {
            if (model.getImages() != null) {
                capturedImagesRecycler.setVisibility(View.VISIBLE);
            }
            if (model.getDosageUnit() != null && model.isOtherSelected) {
                if (medicationStep.dosageUnitsOther.length == 0) {
                    dosageUnitContainer.setVisibility(View.VISIBLE);
                    dosageBackground.setVisibility(View.VISIBLE);
                    dosageUnitEdit.setVisibility(View.VISIBLE);
                    dosageUnitSpinner.setVisibility(View.GONE);
                    Sydalio.setText(dosageUnitEdit, model.getDosageUnit());
                } else {
                    dosageUnitContainer.setVisibility(View.VISIBLE);
                    dosageBackground.setVisibility(View.VISIBLE);
                    dosageUnitSpinner.setVisibility(View.VISIBLE);
                    dosageUnitSpinner.setSelection(model.getDosageUnitPosition());
                }
            }
            if (model.getReason() != null) {
                if (!model.getReason().equals("")) {
                    if (medicationStep.reasons.length > 0) {
                        reasonContainer.setVisibility(View.VISIBLE);
                        reasonSpinner.setSelection(model.getReasonPosition());
                    }
                }
            }
            // resetEntryFields empties brandGenericEdit and dosageEdit, so it must run before they
            // are refilled from the model below.
            resetEntryFields();
            if (TextUtils.isEmpty(model.getMedicationName())) {
                Sydalio.setText(brandGenericEdit, "");
            } else {
                Sydalio.setText(brandGenericEdit, model.getMedicationName());
            }
            if (TextUtils.isEmpty(model.getDosage())) {
                Sydalio.setText(dosageEdit, "");
            } else {
                Sydalio.setText(dosageEdit, model.getDosage());
            }
            if (!model.getImages().isEmpty()) {
                Sydalio.setText(takePictureText,
                        ResourceUtils.getFormattedString(R.string.add_another_picture));
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    Sydalio.setText(takePictureText,
                            Sydalio.getString("add_another_picture", ResourceUtils.getFormattedString(R.string.add_another_picture)));
                }

                // Copies the model's pictures into capturedImagePaths, so edits here don't touch
                // the saved list until Next stores a new copy.
                capturedImagePaths.clear();
                capturedImagePaths.addAll(model.getImages());
                // A new adapter is set only when the step arrived with a saved result. Otherwise
                // the existing adapter, built over the same capturedImagePaths object, is just
                // notified.
                if ((stepResult.getResults().size() > 0) && stepResult.getResult() != null) {
                    capturedImagesAdapter = new CapturedImageAdapter(getContext(), capturedImagePaths, takePictureText);
                    capturedImagesRecycler.setAdapter(capturedImagesAdapter);
                }
                capturedImagesAdapter.notifyDataSetChanged();
            } else {
                Sydalio.setText(takePictureText,
                        ResourceUtils.getFormattedString(R.string.take_a_picture));
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    Sydalio.setText(takePictureText,
                            Sydalio.getString("take_a_picture", ResourceUtils.getFormattedString(R.string.take_a_picture)));
                }
                capturedImagePaths.clear();
                capturedImagesAdapter.notifyDataSetChanged();
            }

            if (model.getDosageQuantity() != null) {
                Sydalio.setText(dosageQuantityEdit, model.getDosageQuantity().trim());
            }
            if (model.getNumberOfDosage() != null) {
                numberOfDosesContainer.setVisibility(View.VISIBLE);
                Sydalio.setText(numberOfDosageEdit, model.getNumberOfDosage());
            }
            if (model.getOtherReason() != null) {
                otherReasonEdit.setVisibility(View.VISIBLE);
                Sydalio.setText(otherReasonEdit, model.getOtherReason());
            }
            // Puts the cursor at the end of the field that pos selects and gives that field focus.
            if (pos == 0) {
                brandGenericEdit.setSelection(brandGenericEdit.getText().length());
                brandGenericEdit.setFocusable(true);
                brandGenericEdit.setFocusableInTouchMode(true);
                brandGenericEdit.requestFocus();
            } else {
                dosageEdit.setSelection(dosageEdit.getText().length());
                dosageEdit.setFocusable(true);
                dosageEdit.setFocusableInTouchMode(true);
                dosageEdit.requestFocus();
            }
        }
    }

    /**
     * Switches to manual entry: hides the list and the dosage picker, shows brand/generic,
     * picture, reason, unit and dose sections as the step allows, and marks the model as not from
     * the list. The dose-count and unit fields are cleared only when the model has no value for
     * them, so a reopened entry keeps its values.
     */
    private void resetEntryFields() {

        addMedicationContainer.setVisibility(View.VISIBLE);
        medicationContainer.setVisibility(View.GONE);
        Sydalio.setText(dosageEdit, "");
        if (TextUtils.isEmpty(answerModel.getNumberOfDosage())) {
            Sydalio.setText(numberOfDosageEdit, "");
        }
        if (TextUtils.isEmpty(answerModel.getDosageUnit())) {
            Sydalio.setText(dosageUnitEdit, "");
        }
        // Restores the unit spinner to the model's dosageposition only when units exist and the
        // model already has a unit.
        if (dosageUnitOptions != null) {
            if (dosageUnitOptions.length > 0)
                if (answerModel.getDosageUnit() != null) {
                    dosageUnitSpinner.setSelection(answerModel.dosageposition);
                }
        }
        Sydalio.setText(brandGenericEdit, "");
        noMedicationText.setVisibility(View.GONE);
        noMedicationContainer.setVisibility(View.VISIBLE);
        // The picture section appears when the step allows images, and also whenever numeric
        // dosage is off.
        if (medicationStep.allowImageCollection)
            pictureContainer.setVisibility(View.VISIBLE);
        if (medicationStep.canCollectReason) {
            reasonContainer.setVisibility(View.VISIBLE);
        }
        if (numericDosage) {
            updateDosageUnitVisibility(numericDosage, medicationStep.dosageUnitsOther);
        } else {
            pictureContainer.setVisibility(View.VISIBLE);
        }
        if (numericDosage) {
            numberOfDosesContainer.setVisibility(View.VISIBLE);
        }
        selectDosageContainer.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        Sydalio.setText(viewMedicationListText, R.string.view_medication_list);
        viewMedicationListText.setFocusable(false);
        viewMedicationListText.setVisibility(View.VISIBLE);
        answerModel.setFromList(false);
        searchBackground.setVisibility(View.GONE);
        medicationExpandableList.setVisibility(View.GONE);
    }

    /**
     * List mode: shows skip again for optional steps, hides the entry sections, expands all
     * groups, starts a new search subscription, and marks the model as coming from the list.
     */
    private void showMedicationList() {
        if(medicationStep.isOptional()) {
            if(submitBar.getNegativeActionView() != null) {
                if (submitBar.getNegativeActionView().getVisibility() == View.GONE) {
                    submitBar.getNegativeActionView().setVisibility(View.VISIBLE);
                }
            }
        }
        medicationContainer.setVisibility(View.VISIBLE);
        addMedicationContainer.setVisibility(View.VISIBLE);
        noMedicationContainer.setVisibility(View.GONE);
        selectDosageContainer.setVisibility(View.GONE);
        pictureContainer.setVisibility(View.GONE);
        reasonContainer.setVisibility(View.GONE);
        dosageUnitContainer.setVisibility(View.GONE);
        numberOfDosesContainer.setVisibility(View.GONE);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
        searchIcon.setTag("search");
        expandAllGroups();
        startSearchFilter();
        searchView.setVisibility(View.VISIBLE);
        Sydalio.setText(noMedicationText, R.string.i_don_t_see_my_medication_on_the_list);
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            Sydalio.setText(noMedicationText,
                    Sydalio.getString("i_don_t_see_my_medication_on_the_list",
                            ResourceUtils.getFormattedString(R.string.i_don_t_see_my_medication_on_the_list)));
        }
        searchBackground.setVisibility(View.VISIBLE);
        noMedicationText.setVisibility(View.VISIBLE);
        noMedicationText.setBackground(null);
        answerModel.setFromList(true);
        selectedMedicationText.setVisibility(View.GONE);
        medicationExpandableList.setVisibility(View.VISIBLE);
        searchView.setEnabled(true);
        viewMedicationListText.setVisibility(View.GONE);
        searchView.setClickable(true);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Returns true for every key event that reaches the search view's own key listener, marking it
     * as handled.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            return true;
        }
    };

    /**
     * Validates the entry and, when it passes, stores answerModel in answers and shows the
     * summary. Manual and list entries have separate chains. In each, the first failing test shows
     * a toast, or, when dataCheckRequired is set, a hard dialog or a soft Datacheck with a
     * continue dialog, and nothing is stored. In the manual chain every test requires
     * capturedImagePaths to be empty, so any picture lets the entry pass.
     */
    protected void onNextClicked() {

        if (!answerModel.isFromList()) {

            String dosageAmount = ResourceUtils.getFormattedString(R.string.medication_dosage_amount);
            String dosageAmountNew = ResourceUtils.getFormattedString(R.string.medication_dosage_amount_new);
            String medicationNameRequired = ResourceUtils.getFormattedString(R.string.medication_name_required);
            String reasonRequired = ResourceUtils.getFormattedString(R.string.reason_for_use_required);
            String dosageUnitRequired = ResourceUtils.getFormattedString(R.string.medication_dosage_unit_required);
            String dosageRequired = ResourceUtils.getFormattedString(R.string.number_of_dosage_required);
            String selectDosageUnit = ResourceUtils.getFormattedString(R.string.select_dosage_unit);
            String selectReasonUse = ResourceUtils.getFormattedString(R.string.select_reason_for_use);
            String numberZero = ResourceUtils.getFormattedString(R.string.medication_dosage_number_zero);
            String numberMoreThan3 = ResourceUtils.getFormattedString(R.string.medication_dosage_number_less_than_3);
            // With language confirmed, each message is replaced by its Sydalio.getString form,
            // with the resource string as the second argument.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                dosageAmount = Sydalio.getString("medication_dosage_amount", ResourceUtils.getFormattedString(R.string.medication_dosage_amount));
                dosageAmountNew = Sydalio.getString("medication_dosage_amount_new", ResourceUtils.getFormattedString(R.string.medication_dosage_amount_new));
                medicationNameRequired = Sydalio.getString("medication_name_required", ResourceUtils.getFormattedString(R.string.medication_name_required));
                reasonRequired = Sydalio.getString("reason_for_use_required", ResourceUtils.getFormattedString(R.string.reason_for_use_required));
                dosageUnitRequired = Sydalio.getString("medication_dosage_unit_required", ResourceUtils.getFormattedString(R.string.medication_dosage_unit_required));
                dosageRequired = Sydalio.getString("number_of_dosage_required", ResourceUtils.getFormattedString(R.string.number_of_dosage_required));
                selectDosageUnit = Sydalio.getString("select_dosage_unit", ResourceUtils.getFormattedString(R.string.select_dosage_unit));
                selectReasonUse = Sydalio.getString("select_reason_for_use", ResourceUtils.getFormattedString(R.string.select_reason_for_use));
                numberZero = Sydalio.getString("medication_dosage_number_zero", ResourceUtils.getFormattedString(R.string.medication_dosage_number_zero));
                numberMoreThan3 = Sydalio.getString("medication_dosage_number_less_than_3", ResourceUtils.getFormattedString(R.string.medication_dosage_number_less_than_3));
            }
            // Nothing entered at all: no picture, no selected name, no brand/generic name and no
            // dosage.
            if (capturedImagePaths.size() <= 0
                    && org.talberia.backbone.utils.TextUtils.isEmpty(selectedMedicationText.getText().toString().trim())
                    && org.talberia.backbone.utils.TextUtils.isEmpty(brandGenericEdit.getText().toString().trim())
                    && org.talberia.backbone.utils.TextUtils.isEmpty(dosageEdit.getText().toString().trim())) {
                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.rsb_soft_not_empty_data_check));
                        dataChecks.add(dataCheck);
                        Object results = stepResult.getResult();
                        stepResult.setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), medicationNameRequired, Toast.LENGTH_SHORT).show();
                }
            } else if (capturedImagePaths.size() <= 0
                    && org.talberia.backbone.utils.TextUtils.isEmpty(brandGenericEdit.getText().toString().trim())
                    && !org.talberia.backbone.utils.TextUtils.isEmpty(dosageEdit.getText().toString().trim())) {
                // Reached when a dosage was typed but no brand/generic name.
                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepBody.getStepResult(true).setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), medicationNameRequired, Toast.LENGTH_SHORT).show();
                }
            } else if (capturedImagePaths.size() <= 0
                    && (!org.talberia.backbone.utils.TextUtils.isEmpty(selectedMedicationText.getText().toString().trim())
                    || !org.talberia.backbone.utils.TextUtils.isEmpty(brandGenericEdit.getText().toString().trim()))
                    && org.talberia.backbone.utils.TextUtils.isEmpty(dosageEdit.getText().toString().trim())) {
                // A name is present but the dosage is empty; the toast differs between numeric and
                // text dosage.
                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepResult.setResult(answers);
                        stepResult.setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else if (numericDosage) {
                    Toast.makeText(getContext(), dosageAmountNew, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), dosageAmount, Toast.LENGTH_SHORT).show();
                }
            } else if (capturedImagePaths.size() <= 0 && numericDosage && dosageBackground.getVisibility() == View.VISIBLE
                    && ((dosageUnitSpinner.getVisibility() == View.VISIBLE && selectedDosageUnit != null && selectedDosageUnit.equals(selectDosageUnit))
                    || (dosageUnitEdit.getVisibility() == View.VISIBLE && dosageUnitEdit.getText().toString().equals("")))) {
                // The unit is missing: either the spinner is on its prompt row, or the free-text
                // unit is visible but empty. This is tested only when the unit area is visible.
                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepBody.getStepResult(true).setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), dosageUnitRequired, Toast.LENGTH_SHORT).show();
                }
            } else if (capturedImagePaths.size() <= 0
                    && org.talberia.backbone.utils.TextUtils.isEmpty(numberOfDosageEdit.getText().toString().trim()) && numericDosage) {
                // Numeric dosage needs a dose count.
                Toast.makeText(getContext(), dosageRequired, Toast.LENGTH_SHORT).show();
            } else if (capturedImagePaths.size() <= 0 && (numberOfDosageEdit.getText().toString().equals("0")
                    || numberOfDosageEdit.getText().toString().equals("00")) && numericDosage) {
                // "0" and "00" are rejected here, and anything longer than 2 characters is
                // rejected next, so "7" or "12" pass while "120" fails.
                Toast.makeText(getContext(), numberZero, Toast.LENGTH_SHORT).show();
            } else if (capturedImagePaths.size() <= 0 && numberOfDosageEdit.getText().toString().length() > 2 && numericDosage) {
                Toast.makeText(getContext(), numberMoreThan3, Toast.LENGTH_SHORT).show();
            } else if (capturedImagePaths.size() <= 0 && reasonList.size() > 0 && selectedReason != null
                    && selectedReason.equals(selectReasonUse)) {
                // In this reason branch the data checks apply only when dataChecks already holds a
                // record; otherwise the reason toast is shown.
                if (dataCheckRequired && (dataChecks.size() > 0)) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepBody.getStepResult(true).setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), reasonRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                // An entry being edited is taken out first, so it appears only once after the add
                // below.
                if (answers.contains(answerModel)) {
                    answers.remove(answerModel);
                }
                // Manual entries take the name from brandGenericEdit and the dosage from
                // dosageEdit.
                answerModel.setMedicationName(brandGenericEdit.getText().toString().trim());
                if (categoryGroups != null && (!categoryGroups.isEmpty()) && (capturedImagePaths.size() < 0)) {
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_category_Brand";
                        answerModel.setCategory(Sydalio.getString(key, categoryGroups.get(selectedCategoryIndex).getTitle()));
                    } else {
                        answerModel.setCategory(categoryGroups.get(selectedCategoryIndex).getTitle());
                    }
                }
                answerModel.setDosage(dosageEdit.getText().toString().trim());
                if (numericDosage) {
                    answerModel.setNumberOfDosage(numberOfDosageEdit.getText().toString().trim());
                    // The free-text unit replaces the spinner's unit only when it is not empty.
                    if (!dosageUnitEdit.getText().toString().equalsIgnoreCase("")) {
                        answerModel.setDosageUnit(dosageUnitEdit.getText().toString().trim());
                    }
                }
                if (reasonList.size() > 0 && selectedReason != null && selectedReason.equalsIgnoreCase(ResourceUtils.getFormattedString(R.string.other_reason))) {

                    answerModel.setOtherReason(otherReasonEdit.getText().toString().trim());
                } else {
                    String item = blankIfFirst(reasonList, selectedReason);
                    answerModel.setReason(item);
                }
                // Both reason blocks run. The first compares with the resource string, this one
                // with its Sydalio.getString form. Whatever this block sets overwrites what the first
                // wrote to the same field.
                if (reasonList.size() > 0 && selectedReason != null && selectedReason.equalsIgnoreCase(Sydalio.getString("other_reason", ResourceUtils.getFormattedString(R.string.other_reason)))) {
                    answerModel.setOtherReason(otherReasonEdit.getText().toString().trim());
                } else {
                    String item = blankIfFirst(reasonList, selectedReason);
                    answerModel.setReason(item);
                }


                // Stores a copy, so later clears of capturedImagePaths don't empty the saved
                // entry's list.
                if (capturedImagePaths.size() > 0) {
                    ArrayList<String> copy = new ArrayList<>();
                    copy = (ArrayList<String>) capturedImagePaths.clone();
                    answerModel.setImages(copy);
                } else {
                    answerModel.setImages(Collections.<String>emptyList());
                }
                answers.add(answerModel);
                selectedAdapter.notifyDataSetChanged();
                showSelectedMedications();
                if (capturedImagePaths.size() > 0) {
                    // The saved entry keeps its data; the resets below go to a fresh model.
                    answerModel = new MedicationAnswerModel();
                }
            }
        } else {

            // List-entry branch: the name and dosage were written into answerModel by the child
            // and dosage-row listeners, so the tests look at the model and at the Other field.
            String dosageReuired = ResourceUtils.getFormattedString(R.string.choose_medication_dosage);
            String dosageReuired2 = ResourceUtils.getFormattedString(R.string.enter_dosage);
            String dosageAmount = ResourceUtils.getFormattedString(R.string.medication_dosage_amount);
            String dosageAmountNew = ResourceUtils.getFormattedString(R.string.medication_dosage_amount_new);
            String reasonRequired = ResourceUtils.getFormattedString(R.string.reason_for_use_required);
            String dosageUnitRequired = ResourceUtils.getFormattedString(R.string.medication_dosage_unit_required);
            String dosageRequired = ResourceUtils.getFormattedString(R.string.number_of_dosage_required);
            String selectDosageUnit = ResourceUtils.getFormattedString(R.string.select_dosage_unit);
            String selectReasonUse = ResourceUtils.getFormattedString(R.string.select_reason_for_use);
            String numberZero = ResourceUtils.getFormattedString(R.string.medication_dosage_number_zero);
            String numberMoreThan3 = ResourceUtils.getFormattedString(R.string.medication_dosage_number_less_than_3);
            String medicationNameRequired = ResourceUtils.getFormattedString(R.string.medication_name_required);
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                dosageReuired = Sydalio.getString("choose_medication_dosage", ResourceUtils.getFormattedString(R.string.choose_medication_dosage));
                dosageReuired2 = Sydalio.getString("enter_dosage", ResourceUtils.getFormattedString(R.string.enter_dosage));
                dosageAmount = Sydalio.getString("medication_dosage_amount", ResourceUtils.getFormattedString(R.string.medication_dosage_amount));
                dosageAmountNew = Sydalio.getString("medication_dosage_amount_new", ResourceUtils.getFormattedString(R.string.medication_dosage_amount_new));
                reasonRequired = Sydalio.getString("reason_for_use_required", ResourceUtils.getFormattedString(R.string.reason_for_use_required));
                dosageUnitRequired = Sydalio.getString("medication_dosage_unit_required", ResourceUtils.getFormattedString(R.string.medication_dosage_unit_required));
                dosageRequired = Sydalio.getString("number_of_dosage_required", ResourceUtils.getFormattedString(R.string.number_of_dosage_required));
                selectDosageUnit = Sydalio.getString("select_dosage_unit", ResourceUtils.getFormattedString(R.string.select_dosage_unit));
                selectReasonUse = Sydalio.getString("select_reason_for_use", ResourceUtils.getFormattedString(R.string.select_reason_for_use));
                numberZero = Sydalio.getString("medication_dosage_number_zero", ResourceUtils.getFormattedString(R.string.medication_dosage_number_zero));
                numberMoreThan3 = Sydalio.getString("medication_dosage_number_less_than_3", ResourceUtils.getFormattedString(R.string.medication_dosage_number_less_than_3));
                medicationNameRequired = Sydalio.getString("medication_name_required", ResourceUtils.getFormattedString(R.string.medication_name_required));
            }

            // Neither a name nor a dosage is in the model yet.
            if (answerModel.getMedicationName() == null && (answerModel.getDosage() == null || answerModel.getDosage().equals(""))) {
                if ((answers.size() >= 0)) {
                    // A chosen medication is recognized by a non-empty selected name or Other text
                    // while the icon shows the edit drawable, compared by constant state. That
                    // case then reports the missing dosage; anything else reports the missing
                    // name.
                    if ((!selectedMedicationText.getText().toString().isEmpty() && !selectedMedicationText.getText().toString().equalsIgnoreCase("")
                            || !org.talberia.backbone.utils.TextUtils.isEmpty(otherDosageEdit.getText().toString())
                            && !otherDosageEdit.getText().toString().equalsIgnoreCase(""))
                            && searchIcon.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_edit).getConstantState())) {
                        if ((!selectedMedicationText.getText().toString().isEmpty() || !selectedMedicationText.getText().toString().equalsIgnoreCase(""))
                                && (org.talberia.backbone.utils.TextUtils.isEmpty(otherDosageEdit.getText().toString()) || otherDosageEdit.getText().toString().equalsIgnoreCase(""))) {
                            if (dataCheckRequired) {
                                if (hardCheckEmpty) {
                                    showHardCheckDialog(getContext());
                                } else if (softCheckEmpty) {
                                    Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                                    dataChecks.add(dataCheck);
                                    Object results = stepResult.getResult();
                                    stepResult.setDataChecks(dataChecks);
                                    showSoftCheckDialog(getContext());
                                }
                            } else if (numericDosage) {
                                Toast.makeText(getContext(), dosageAmountNew, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), dosageAmount, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (dataCheckRequired) {
                        if (hardCheckEmpty) {
                            showHardCheckDialog(getContext());
                        } else if (softCheckEmpty) {
                            Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                            dataChecks.add(dataCheck);
                            Object results = stepResult.getResult();
                            stepResult.setDataChecks(dataChecks);
                            showSoftCheckDialog(getContext());
                        }
                    } else {
                        Toast.makeText(getContext(), medicationNameRequired, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showSelectedMedications();
                }
            } else if (answerModel.isOtherSelected && org.talberia.backbone.utils.TextUtils.isEmpty(otherDosageEdit.getText().toString().trim())) {

                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepBody.getStepResult(true).setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else if (numericDosage) {
                    Toast.makeText(getContext(), dosageAmountNew, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), dosageAmount, Toast.LENGTH_SHORT).show();
                }

            } else if (capturedImagePaths.size() <= 0 && medicationStep.isAllowOtherDosage
                    && numericDosage && dosageBackground.getVisibility() == View.VISIBLE
                    && ((dosageUnitSpinner.getVisibility() == View.VISIBLE && selectedDosageUnit != null && selectedDosageUnit.equals(selectDosageUnit))
                    || (dosageUnitEdit.getVisibility() == View.VISIBLE && dosageUnitEdit.getText().toString().equals("")))) {
                // Only reached when other dosages are allowed: the same prompt-row or empty-text
                // unit test as in the manual chain.
                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepBody.getStepResult(true).setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), dosageUnitRequired, Toast.LENGTH_SHORT).show();
                }
            } else if (capturedImagePaths.size() <= 0
                    && org.talberia.backbone.utils.TextUtils.isEmpty(numberOfDosageEdit.getText().toString().trim()) && numericDosage) {
                Toast.makeText(getContext(), dosageRequired, Toast.LENGTH_SHORT).show();
            } else if (capturedImagePaths.size() <= 0 && numberOfDosageEdit.getText().toString().equals("0")
                    || numberOfDosageEdit.getText().toString().equals("00") && numericDosage) {
                Toast.makeText(getContext(), numberZero, Toast.LENGTH_SHORT).show();
            } else if (capturedImagePaths.size() <= 0 && numberOfDosageEdit.getText().toString().length() > 2 && numericDosage) {
                Toast.makeText(getContext(), numberMoreThan3, Toast.LENGTH_SHORT).show();
            } else if (capturedImagePaths.size() <= 0 && reasonList.size() > 0 && selectedReason != null
                    && selectedReason.equals(selectReasonUse)) {
                if (dataCheckRequired) {
                    if (hardCheckEmpty) {
                        showHardCheckDialog(getContext());
                    } else if (softCheckEmpty) {
                        Datacheck dataCheck = new Datacheck(softCheckId, "SOFT", Sydalio.getString(getResources(), R.string.soft_data_check));
                        dataChecks.add(dataCheck);
                        stepBody.getStepResult(true).setDataChecks(dataChecks);
                        showSoftCheckDialog(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), reasonRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The summary is shown first and the adapter is notified after the model is added
                // again. Reopened entries also turn off summary selection.
                showSelectedMedications();
                if (answers.contains(answerModel)) {
                    selectedAdapter.selectionEnabled = false;
                    answers.remove(answerModel);
                }
                // List entries take the name from selectedMedicationText; the dosage and list unit
                // were set by the dosage-row listener.
                answerModel.setMedicationName(selectedMedicationText.getText().toString().trim());
                if (categoryGroups != null && (!categoryGroups.isEmpty()) && (capturedImagePaths.size() < 0)) {
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_category_Brand";
                        answerModel.setCategory(Sydalio.getString(key, categoryGroups.get(selectedCategoryIndex).getTitle()));
                    } else {
                        answerModel.setCategory(categoryGroups.get(selectedCategoryIndex).getTitle());
                    }
                }
                if (numericDosage) {
                    answerModel.setNumberOfDosage(numberOfDosageEdit.getText().toString().trim());
                    if (!dosageUnitEdit.getText().toString().equalsIgnoreCase("")) {
                        // The free-text unit is stored only for an Other dosage.
                        if (answerModel.isOtherSelected) {
                            answerModel.setDosageUnit(dosageUnitEdit.getText().toString().trim());
                        }
                    }
                }
                if (reasonList.size() > 0 && selectedReason != null && selectedReason.equalsIgnoreCase(ResourceUtils.getFormattedString(R.string.other_reason))) {
                    answerModel.setOtherReason(otherReasonEdit.getText().toString().trim());
                } else {
                    String item = blankIfFirst(reasonList, selectedReason);
                    answerModel.setReason(item);
                }
                if (reasonList.size() > 0 && selectedReason != null && selectedReason.equalsIgnoreCase(Sydalio.getString("other_reason", ResourceUtils.getFormattedString(R.string.other_reason)))) {
                    answerModel.setOtherReason(otherReasonEdit.getText().toString().trim());
                } else {
                    String item = blankIfFirst(reasonList, selectedReason);
                    answerModel.setReason(item);
                }
                answers.add(answerModel);
                selectedAdapter.notifyDataSetChanged();
            }
        }
        // Runs after every Next attempt, whether or not it passed validation. A manual entry saved
        // with pictures has already been swapped for a fresh model; after a list entry is saved,
        // answerModel is still the instance just added to answers, so the resets below also reach
        // that saved entry when pictures exist.
        setImageCaptureDefaultValues();

    }

    /**
     * Unbinds the camera and saves stepResult with ACTION_PREV. answers are not copied into it
     * here. Returning false leaves the back event to the caller.
     */
    @Override
    public boolean isBackEventConsumed() {

        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }

        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, medicationStep, stepResult);

        return false;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Saves a null result and advances; without callbacks it does nothing.
     */
    public void onSkipClicked() {
        if (callbacks != null) {
            stepResult.setResult(null);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, medicationStep, stepResult);
        }
    }

    /**
     * Has to run before any other UI method: it creates answerModel and answers, finds the views,
     * builds data, attaches adapters and listeners, and restores saved answers. getData must come
     * before the group and spinner adapters, which read categoryGroups, dosageUnitList and
     * reasonList. The camera views are found only in the take-picture click.
     */
    @Override
    public void initialize(Step step, StepResult result) {
        answerModel = new MedicationAnswerModel();
        answers = new ArrayList<MedicationAnswerModel>();
        MedicationSelectorStep stepModal = (MedicationSelectorStep) step;
        if (stepModal.isMessageEnabled()) {
            messageEnabled = stepModal.isMessageEnabled();
            addMessage = step.getAddMessage();
        }
        // A missing result is replaced by a new StepResult, but initialResult keeps the null, and
        // createStepBody receives it.
        stepResult = result == null ? new StepResult(step) : result;
        initialResult = result;
        imageCaptureLayout = new ImageCaptureStepLayout(taskActivity);
        setStep(stepModal);
        stepBody = createStepBody(stepModal, initialResult);
        medicationContainer = (RelativeLayout) findViewById(R.id.ll_medication_container);
        selectDosageContainer = (LinearLayout) findViewById(R.id.ll_medication_select_dosage);
        noMedicationContainer = (LinearLayout) findViewById(R.id.ll_no_medication_add_manually);
        pictureContainer = (LinearLayout) findViewById(R.id.ll_take_picture_container);
        reasonContainer = (LinearLayout) findViewById(R.id.ll_reason_container);
        dosageUnitContainer = (LinearLayout) findViewById(R.id.ll_dosage_unit_container);
        numberOfDosesContainer = (LinearLayout) findViewById(R.id.ll_number_of_doses);
        dosageUnitSpinner = (Spinner) findViewById(R.id.spinner_dosage_unit);
        reasonSpinner = (Spinner) findViewById(R.id.spinner_reason);
        dosageUnitEdit = (EditText) findViewById(R.id.tv_select_dosage_unit);
        selectReasonText = (TextView) findViewById(R.id.tv_select_reason);
        addMedicationContainer = (LinearLayout) findViewById(R.id.ll_add_medication_container);
        dosageBackground = (RelativeLayout) findViewById(R.id.spinner_dosage_background);
        searchView = (SearchView) findViewById(R.id.tv_medication_title_name);
        otherDosageEdit = (EditText) findViewById(R.id.et_medication_enter_dosage);
        dosageQuantityEdit = (EditText) findViewById(R.id.et_medication_enter_dosage_quantity);
        dosageTitleText = (TextView) findViewById(R.id.tv_medication_select_dosage_title);
        titleText = (TextView) findViewById(R.id.tv_medication_select_title);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        selectedMedicationText = (TextView) findViewById(R.id.tv_medication_title_name1);
        noMedicationText = (TextView) findViewById(R.id.tv_no_medication_list);
        viewMedicationListText = (TextView) findViewById(R.id.tv_view_medication_list);
        noMedicationText.setVisibility(View.VISIBLE);
        takePictureText = (TextView) findViewById(R.id.tv_take_picture_action);
        capturedImage = (ImageView) findViewById(R.id.capturedImage);
        brandGenericEdit = (EditText) findViewById(R.id.et_provide_medication_brand_generic);
        detailsText = (TextView) findViewById(R.id.tv_provide_medication_details);
        dosageEdit = (EditText) findViewById(R.id.et_provide_medication_dosage);
        numberOfDosageEdit = (EditText) findViewById(R.id.et_number_of_dosage);
        otherReasonEdit = (EditText) findViewById(R.id.et_other_reason);
        medicationListView = (ListView) findViewById(R.id.rv_medication_select_dosage_list);
        medicationListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        medicationListView.setNestedScrollingEnabled(true);
        addAnotherMedicationText = (TextView) findViewById(R.id.tv_add_another_medication);
        capturedImagesRecycler = (RecyclerView) findViewById(R.id.rv_captured_images);
        dosageItems = new ArrayList<String>();
        otherDosageEdit.addTextChangedListener(otherDosageWatcher);
        dosageEdit.addTextChangedListener(dosageDetailWatcher);


        // Shares capturedImagePaths and gets takePictureText, so it works on the same list this
        // layout changes.
        capturedImagesAdapter = new CapturedImageAdapter(getContext(), capturedImagePaths, takePictureText);
        capturedImagesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        capturedImagesRecycler.setNestedScrollingEnabled(true);
        capturedImagesRecycler.setAdapter(capturedImagesAdapter);


        selectedDetailsRecycler = (RecyclerView) findViewById(R.id.rv_selected_medication_details);
        // Built over the answers object, which later code clears and refills but never replaces,
        // so the adapter stays valid.
        selectedAdapter = new SelectedMedicationAdapter(getContext(), answers);
        selectedDetailsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        selectedDetailsRecycler.setNestedScrollingEnabled(true);
        selectedDetailsRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setListener(this);


        medicationExpandableList = (ExpandableListView) findViewById(R.id.elv_medication_select_list);
        // TYPE_CLASS_PHONE gives a dial-pad keyboard. At this point numericDosage still has its
        // starting value of true.
        if (medicationStep.dosageUnitsOther != null) {
            if (numericDosage) {
                otherDosageEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                dosageEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                otherDosageEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                dosageEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        if (LanguageConfirmationActivity.isLanguageConfirmed()) {
            Sydalio.setText(detailsText,
                    Sydalio.getString("provide_your_medication_information_below",
                            ResourceUtils.getFormattedString(R.string.provide_your_medication_information_below)));
        }
        // The footer is shown only when the step has custom footer text, converted from HTML to
        // plain text. hasFooter lets the camera code hide it and show it again.
        if (!org.talberia.backbone.utils.TextUtils.isEmpty(stepModal.getCustomFooterText())) {
            footerText = (TextView) findViewById(R.id.rsb_footer_text);
            if (!org.talberia.backbone.utils.TextUtils.isEmpty(stepModal.getCustomFooterText())) {
                footerText.setVisibility(View.VISIBLE);
                Sydalio.setText(footerText, Html.fromHtml(stepModal.getCustomFooterText()).toString().trim());
                hasFooter = true;
            }
        }

        // updateNumericInputMode reads reasonOptions and medicationOptions, which getData fills,
        // so the order of these calls matters.
        getData();

        getValidationData();
        updateNumericInputMode(reasonOptions, medicationOptions);

        groupAdapter = new GroupedMedicationAdapter(getContext(), categoryGroups);
        medicationExpandableList.setAdapter(groupAdapter);

        addAnotherMedicationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new entry: the saved one stays in answers unchanged, while the form,
                // the pictures and the search return to list mode.
                answerModel = new MedicationAnswerModel();
                // The spinners go back to their prompt rows; their listeners write the prompt row's
                // empty unit and reason into this fresh model, not into the entry saved.
                dosageUnitSpinner.setSelection(0);
                reasonSpinner.setSelection(0);
                setNextSubmitAction();
                if(medicationStep.isOptional()) {
                    if (submitBar.getNegativeActionView() != null) {
                        if (submitBar.getNegativeActionView().getVisibility() == View.GONE) {
                            submitBar.getNegativeActionView().setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Clears the search text before showMedicationList starts a new filter
                // subscription.
                searchView.setQuery("", true);
                Sydalio.setText(selectedMedicationText, "");
                showMedicationList();
                Sydalio.setText(takePictureText, ResourceUtils.getFormattedString(R.string.take_a_picture));
                otherDosageEdit.setVisibility(GONE);
                medicationExpandableList.setVisibility(VISIBLE);
                Sydalio.setText(dosageEdit, "");
                Sydalio.setText(numberOfDosageEdit, "");
                Sydalio.setText(dosageUnitEdit, "");
                Sydalio.setText(brandGenericEdit, "");
                dosageQuantityEdit.setVisibility(GONE);
                capturedImagePaths.clear();
                capturedImagesAdapter.notifyDataSetChanged();
                setProgressLayoutVisibilityOn();
            }
        });
        // The dosage list has no adapter yet, so the height call returns without changing
        // anything.
        expandAllGroups();
        setListViewHeightBasedOnChildren(medicationListView);
        imageCaptureButton = (ImageView) findViewById(R.id.iv_image_capture);
        searchBackground = (RelativeLayout) findViewById(R.id.rl_search_background);
        searchIcon = (ImageView) findViewById(R.id.iv_medication_title_name1);
        searchIcon.setTag("search");
        searchView.setOnKeyListener(onKeyListener);
        // The icon's tag tells its state: "edit" reopens the list and clears the chosen name, and
        // "search" opens the search field.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchIcon.getTag() != null) {
                    if (searchIcon.getTag().toString().equals("edit")) {
                        showMedicationList();
                        answerModel.setFromList(false);
                        Sydalio.setText(selectedMedicationText, "");
                    } else if (searchIcon.getTag() != null) {
                        if (searchIcon.getTag().toString().equals("search")) {
                            searchView.setIconified(false);
                        }
                    }
                }
            }
        });
        // Records the tapped dosage row in answerModel. Category comes from selectedCategoryIndex
        // and the name from selectedMedicationText. Then either Other mode opens the free-text
        // field, or the label is split: "500mg" becomes dosage "500" (letters removed) and unit
        // "mg" (digits removed), while "2.5mg" becomes "2.5" and ".mg".
        medicationListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> adapterView, View view, int position, long id) {
                        String selectedFromList = (String) adapterView.getItemAtPosition(position);
                        selectedMedicationName = (String) medicationListView.getItemAtPosition(position);
                        // selectedCategoryIndex is the index in the full, sorted categoryGroups
                        // of the category of the last child tap.
                        if (categoryGroups != null && !categoryGroups.isEmpty()) {
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                String key = buildLocalizationKey(medicationStep.getActivityid(), medicationStep.getRevisionid(), medicationStep.getIdentifier()) + "_category_Brand";
                                answerModel.setCategory(Sydalio.getString(key, categoryGroups.get(selectedCategoryIndex).getTitle()));
                            } else {
                                answerModel.setCategory(categoryGroups.get(selectedCategoryIndex).getTitle());
                            }
                        }
                        answerModel.setMedicationName(selectedMedicationText.getText().toString().trim());
                        Sydalio.setText(dosageQuantityEdit, "");
                        dosageQuantityEdit.setVisibility(GONE);
                        // Clears and hides the quantity field, and adds quantityListener again on
                        // each tap.
                        dosageQuantityEdit.addTextChangedListener(quantityListener);
                        // Only with localization on: compares the tapped row with the Sydalio.getString
                        // form of the Other label, which is the form getData appended to the list.
                        if (LanguageConfirmationActivity.isLanguageConfirmed() == true) {
                            if (selectedFromList.equalsIgnoreCase(Sydalio.getString("ethnicity_other", ResourceUtils.getFormattedString(R.string.ethnicity_other)))) {
                                Sydalio.setText(otherDosageEdit, "");
                                otherDosageEdit.setVisibility(View.VISIBLE);
                                otherDosageEdit.setEnabled(true);
                                answerModel.setOtherSelected(true);
                                if (numericDosage) {
                                    updateDosageUnitVisibility(numericDosage, medicationStep.dosageUnitsOther);
                                }
                                otherDosageEdit.addTextChangedListener(otherDosageListener);

                            } else {
                                answerModel.setOtherSelected(false);
                                dosageUnitContainer.setVisibility(View.GONE);
                                dosageBackground.setVisibility(View.GONE);
                                otherDosageEdit.setVisibility(View.GONE);

                                if (numericDosage && !(selectedFromList.equalsIgnoreCase(Sydalio.getString("ethnicity_other", ResourceUtils.getFormattedString(R.string.ethnicity_other))))
                                        && LanguageConfirmationActivity.isLanguageConfirmed()) {
                                    answerModel.setDosage(selectedFromList.replaceAll("[a-zA-Z]", ""));
                                    answerModel.setDosageUnit(selectedFromList.replaceAll("\\d", ""));
                                } else {
                                    answerModel.setDosage(selectedFromList);
                                    answerModel.setDosageUnit("");
                                }
                            }
                        }
                        // This block runs whether or not localization is on. It compares with the
                        // plain resource string and, with localization on, its Sydalio.getString form, so
                        // its setters, which run last, agree with the block above.
                        if (selectedFromList.equalsIgnoreCase(ResourceUtils.getFormattedString(R.string.ethnicity_other))
                                || (LanguageConfirmationActivity.isLanguageConfirmed()
                                && selectedFromList.equalsIgnoreCase(Sydalio.getString("ethnicity_other", ResourceUtils.getFormattedString(R.string.ethnicity_other))))) {
                            Sydalio.setText(otherDosageEdit, "");
                            otherDosageEdit.setVisibility(View.VISIBLE);
                            if (selectedDosageUnit != null) {
                                answerModel.setDosageUnit(selectedDosageUnit);
                            }
                            otherDosageEdit.setEnabled(true);
                            answerModel.setOtherSelected(true);
                            if (numericDosage) {
                                updateDosageUnitVisibility(numericDosage, medicationStep.dosageUnitsOther);
                            }
                            otherDosageEdit.addTextChangedListener(otherDosageListener);

                        } else {
                            answerModel.setOtherSelected(false);
                            dosageUnitContainer.setVisibility(View.GONE);
                            dosageBackground.setVisibility(View.GONE);
                            otherDosageEdit.setVisibility(View.GONE);

                            if (numericDosage && !(selectedFromList.equalsIgnoreCase(ResourceUtils.getFormattedString(R.string.ethnicity_other)))) {
                                answerModel.setDosage(selectedFromList.replaceAll("[a-zA-Z]", ""));
                                answerModel.setDosageUnit(selectedFromList.replaceAll("\\d", ""));
                            } else {
                                answerModel.setDosage(selectedFromList);
                                answerModel.setDosageUnit("");
                            }
                        }

                        // Marks the tapped row and the entry as chosen from the list.
                        answerModel.setSelectedPosition(position);
                        answerModel.setFromList(true);
                        if (dosageAdapter != null) {
                            dosageAdapter.notifyDataSetChanged();
                        }
                    }
                });
        // Uses the activity's searchable configuration. setIconifiedByDefault(false) keeps the
        // field expanded.
        SearchManager searchManager =
                (SearchManager)
                        taskActivity.getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(taskActivity.getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(Sydalio.getString(getContext(), R.string.enter_text_to_filter_your_search));
        startSearchFilter();
        // Closing the search restores every category and expands them; returning false lets the
        // search view handle the close as usual.
        searchView.setOnCloseListener(
                new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        groupAdapter.filterCategories("");
                        expandAllGroups();
                        return false;
                    }
                });
        // Switches to manual entry only while the text still equals the don't-see-my-medication
        // string from getResources. The skip button is hidden and the dosage row mark cleared
        // first.
        noMedicationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageEnabled && !popupShown) {
                    ViewUtils.showPopUpDialog(MedicationSelectorStepLayout.this.getContext(), addMessage).show();
                    popupShown = true;
                }
                if (noMedicationText.getText().equals(Sydalio.getString(getResources(), R.string.i_don_t_see_my_medication_on_the_list))) {
                    if (submitBar.getNegativeActionView() != null) {
                        if (submitBar.getNegativeActionView().getVisibility() == View.VISIBLE) {
                            submitBar.getNegativeActionView().setVisibility(View.GONE);
                        }
                    }
                    answerModel.setSelectedPosition(-1);
                    resetEntryFields();
                }

            }
        });

        // Goes back to the list only while the text equals the view-list string: clears the search
        // and the chosen name, shows skip for optional steps, and empties the manual fields.
        viewMedicationListText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewMedicationListText.getText().equals(
                        Sydalio.getString(getResources(), R.string.view_medication_list))) {
                    if(medicationStep.isOptional()) {
                        if (submitBar.getNegativeActionView() != null) {
                            if (submitBar.getNegativeActionView().getVisibility() == View.GONE) {
                                submitBar.getNegativeActionView().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    searchView.setQuery("", true);
                    Sydalio.setText(selectedMedicationText, "");
                    showMedicationList();
                    answerModel.setFromList(false);
                    Sydalio.setText(brandGenericEdit, "");
                    Sydalio.setText(dosageEdit, "");
                }
            }
        });
        // Enters camera mode: hides the keyboard, the form and the submit bar, then finds the
        // camera views for the first time. Every camera method depends on this click having run.
        // It sizes the preview, styles the buttons and calls setupCameraButtons.
        takePictureText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                addMedicationContainer.setVisibility(View.VISIBLE);
                captureLayout = (FrameLayout) findViewById(R.id.capture_layout);
                takePictureContainer = (FrameLayout) findViewById(R.id.fl_take_picture_container);
                submitBar.setVisibility(View.GONE);
                submitBarGuide.setVisibility(View.GONE);
                takePictureContainer.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                medicationContainer.setVisibility(View.GONE);
                noMedicationContainer.setVisibility(View.GONE);
                pictureContainer.setVisibility(View.GONE);
                reasonContainer.setVisibility(View.GONE);
                dosageUnitContainer.setVisibility(View.GONE);
                numberOfDosesContainer.setVisibility(View.GONE);


                skipText = (TextView) findViewById(R.id.skip_tv);
                progressBar = (ProgressBar) findViewById(R.id.progress);
                progressBar.setVisibility(View.GONE);
                cameraPreview = (PreviewView) findViewById(R.id.cPreview);
                cameraBackground = (LinearLayout) findViewById(R.id.ll_camera_bg);
                cameraBackground.setPadding(0, 0, 0, 0);
                captureButton = (Button) findViewById(R.id.btnCam);
                recaptureText = (TextView) findViewById(R.id.tv_recapture_image);


                captureButton.setTextColor(Color.WHITE);
                skipText.setTextColor(getResources().getColor(R.color.rsb_submit_bar_negative));

                // For example, a 2400 px screen with a 126 px navigation bar gives previewHeight
                // 2274; minus 140 dp, which is 420 px at density 3, the preview is 1854 px tall.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                previewWidth = dm.widthPixels;
                previewHeight = getResources().getDisplayMetrics().heightPixels - getNavigationBarHeight();
                ViewGroup.LayoutParams param = cameraPreview.getLayoutParams();
                param.height = previewHeight
                        - getResources().getDimensionPixelSize(R.dimen.d_140dp);
                param.width = previewWidth;
                cameraPreview.setLayoutParams(param);

                LinearLayout.LayoutParams buttonParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.setMargins(
                        getResources().getDimensionPixelSize(R.dimen.d_16dp),
                        getResources().getDimensionPixelSize(R.dimen.d_16dp),
                        getResources().getDimensionPixelSize(R.dimen.d_16dp),
                        0);
                captureButton.setLayoutParams(buttonParams);
                captureButton.setGravity(Gravity.CENTER);

                Sydalio.setText(skipText,
                        ResourceUtils.getFormattedString(R.string.rsb_cancel));
                Sydalio.setText(captureButton,
                        ResourceUtils.getFormattedString(R.string.capture_image_text));
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    Sydalio.setText(skipText,
                            Sydalio.getString("rsb_cancel", ResourceUtils.getFormattedString(R.string.rsb_cancel)));
                    Sydalio.setText(captureButton,
                            Sydalio.getString("capture_image_text",
                                    ResourceUtils.getFormattedString(R.string.capture_image_text)));
                }
                // Tints the button background with the card blue through SRC_ATOP, which keeps the
                // drawable's shape.
                Drawable drawable = getResources().getDrawable(R.drawable.bg_medication_selector_textview);
                drawable.setColorFilter(getResources().getColor(R.color.th_bg_card_blue), PorterDuff.Mode.SRC_ATOP);
                captureButton.setBackground(drawable);
                pageNumberText = (TextView) findViewById(R.id.page_no);
                setupCameraButtons();
            }
        });
        setupTitleNSubmitBarLayout(medicationStep);

        // Saved answers are copied into the same answers object, so selectedAdapter keeps working.
        // The popup is marked as shown, and the layout opens in summary mode. The stored result is
        // cast unchecked to ArrayList<MedicationAnswerModel>.
        if (stepResult.getResults().size() > 0 && stepResult.getResult() != null) {
            answers.clear();
            showSelectedMedications();
            popupShown = true;
            answers.addAll((ArrayList<MedicationAnswerModel>) stepResult.getResult());
            selectedAdapter.notifyDataSetChanged();
        }
        // When PinCodeActivity.isDisableQuestion is set, the add-another link cannot be used.
        if (PinCodeActivity.isDisableQuestion) {
            addAnotherMedicationText.setClickable(false);
            addAnotherMedicationText.setEnabled(false);
        }
        ArrayAdapter<String> dosageUnitspinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, dosageUnitList);
        dosageUnitspinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dosageUnitSpinner.setAdapter(dosageUnitspinnerAdapter);
        // Also fires for setSelection calls and writes into whichever answerModel is current.
        // Position 0 is the prompt and stores an empty unit; the position is saved so reopening an
        // entry restores the row.
        dosageUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                selectedDosageUnit = (String) adapterView.getItemAtPosition(pos);
                // Clears the free-text unit so only one of the two unit inputs holds a value.
                Sydalio.setText(dosageUnitEdit, "");
                if (pos == 0) {
                    answerModel.setDosageUnit("");
                } else {
                    answerModel.setDosageUnit(selectedDosageUnit);
                }
                dosageUnitPosition = dosageUnitSpinner.getSelectedItemPosition();
                answerModel.setDosageUnitPosition(dosageUnitPosition);
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ArrayAdapter<String> reasonspinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, reasonList);
        reasonspinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(reasonspinnerAdapter);
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Two Other tests run in turn; the second also matches the plain resource string.
                // Each shows the Other field and sets the flag. The final pos test decides the
                // stored reason: "" for the prompt row 0, otherwise the row's label, Other
                // included.
                selectedReason = (String) adapterView.getItemAtPosition(pos);
                Sydalio.setText(selectReasonText, "");
                reasonPosition = reasonSpinner.getSelectedItemPosition();
                if ((selectedReason.equalsIgnoreCase(Sydalio.getString("other_reason", ResourceUtils.getFormattedString(R.string.other_reason))))) {
                    otherReasonEdit.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(answerModel.getOtherReason())) {
                        Sydalio.setText(otherReasonEdit, "");
                    }
                    otherReasonEdit.setEnabled(true);
                    answerModel.setOtherReasonSelected(true);
                } else {
                    otherReasonEdit.setVisibility(View.GONE);
                    answerModel.setReason(selectedReason);
                    answerModel.setOtherReasonSelected(false);
                }
                if (selectedReason.equalsIgnoreCase(ResourceUtils.getFormattedString(R.string.other_reason))
                        || selectedReason.equalsIgnoreCase(Sydalio.getString("other_reason", ResourceUtils.getFormattedString(R.string.other_reason)))) {
                    otherReasonEdit.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(answerModel.getOtherReason())) {
                        Sydalio.setText(otherReasonEdit, "");
                    }
                    otherReasonEdit.setEnabled(true);
                    answerModel.setOtherReasonSelected(true);
                } else {
                    otherReasonEdit.setVisibility(View.GONE);
                    answerModel.setReason(selectedReason);
                    answerModel.setOtherReasonSelected(false);
                }
                if (pos == 0) {
                    answerModel.setReason("");
                } else {
                    answerModel.setReason(selectedReason);
                }
                answerModel.setReasonPosition(pos);
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        setImageCaptureDefaultValues();
    }

    // keeps only characters allowed for a dosage while typing forward
    TextWatcher otherDosageWatcher = new TextWatcher() {
        String prev = "";
        boolean ignoreChange = false;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A shorter text counts as deletion and is stored without filtering, so filtering runs
            // only when the text grows or keeps its length.
            if (s.length() < prev.length()) {
                ignoreChange = true;
            } else {
                ignoreChange = false;
            }
        }

        public void afterTextChanged(Editable editable) {
            if (!ignoreChange) {
                if (numericDosage) {
                    // In numeric mode, letters and spaces are removed: typing "2.5 mg" leaves
                    // "2.5".
                    String val = editable.toString().replaceAll("[^-z0-9-/.]", "");
                    prev = val;
                } else {
                    // In text mode only letters, digits and spaces stay: "10 mg/day" becomes "10
                    // mgday".
                    String val = editable.toString().replaceAll("[^A-Za-z0-9 ]", "");
                    prev = val;
                }
                // The watcher is removed before setText so the rewrite does not call it again,
                // then added back, and the cursor moves to the end.
                otherDosageEdit.removeTextChangedListener(this);
                Sydalio.setText(otherDosageEdit, prev);
                otherDosageEdit.addTextChangedListener(this);
                int pos = otherDosageEdit.getText().length();
                otherDosageEdit.setSelection(pos);
            } else {
                prev = editable.toString();
            }
        }
    };
    /**
     * Same filtering as otherDosageWatcher, applied to dosageEdit with its own prev and
     * ignoreChange state.
     */
    TextWatcher dosageDetailWatcher = new TextWatcher() {
        String prev = "";
        boolean ignoreChange = false;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() < prev.length()) {
                ignoreChange = true;
            } else {
                ignoreChange = false;
            }
        }

        public void afterTextChanged(Editable e) {
            if (!ignoreChange) {
                if (numericDosage) {
                    String val = e.toString().replaceAll("[^-z0-9-/.]", "");
                    prev = val;
                } else {
                    String val = e.toString().replaceAll("[^A-Za-z0-9 ]", "");
                    prev = val;
                }
                dosageEdit.removeTextChangedListener(this);
                Sydalio.setText(dosageEdit, prev);
                dosageEdit.addTextChangedListener(this);
                int pos = dosageEdit.getText().length();
                dosageEdit.setSelection(pos);
            } else {
                prev = e.toString();
            }
        }
    };

    /**
     * Does nothing unless a picture was captured. Then it empties the manual fields and, for
     * numeric dosage, also resets both spinners and clears every text field of answerModel; for
     * text dosage only the name and dosage are cleared.
     */
    public void setImageCaptureDefaultValues() {
        if (capturedImagePaths.size() > 0) {
            if (numericDosage) {
                Sydalio.setText(brandGenericEdit, "");
                Sydalio.setText(dosageEdit, "");
                dosageUnitSpinner.setSelection(0);
                Sydalio.setText(dosageUnitEdit, "");
                Sydalio.setText(numberOfDosageEdit, "");
                reasonSpinner.setSelection(0);
                Sydalio.setText(otherReasonEdit, "");
                answerModel.setDosageUnitPosition(0);
                answerModel.setReasonPosition(0);
                answerModel.setMedicationName("");
                answerModel.setCategory("");
                answerModel.setDosage("");
                answerModel.setDosageUnit("");
                answerModel.setDosageQuantity("");
                answerModel.setReason("");
                answerModel.setNumberOfDosage("");
                answerModel.setOtherReason("");
            } else {
                Sydalio.setText(brandGenericEdit, "");
                Sydalio.setText(otherDosageEdit, "");
                Sydalio.setText(dosageEdit, "");
                answerModel.setMedicationName("");
                answerModel.setDosage("");
            }
        }
    }

    /**
     * The title text is chosen in this order: the HTML title when useHtml is set, else the
     * formatted body when it is not empty (with links shown in blue if it contains a URL), else
     * the plain title. Nothing is set when the title is empty. Next is then always the positive
     * action, and an optional step gets Skip while any other step hides the negative button.
     */
    private void setupTitleNSubmitBarLayout(MedicationSelectorStep step) {

        if (!org.talberia.backbone.utils.TextUtils.isEmpty(step.getTitle())) {
            titleText.setVisibility(View.VISIBLE);

            String title = step.getTitle().trim();
            String details = step.getFormattedBody();
            if (details != null) {
                details = details.trim();
            }
            if (step.isUseHtml()) {
                Sydalio.setText(titleText, Html.fromHtml(title));

            } else if (!org.talberia.backbone.utils.TextUtils.isEmpty(details)) {
                Sydalio.setText(titleText, Html.fromHtml(details).toString().trim());

                if (StepHelper.isTextContainsUrl(details)) {
                    titleText.setLinkTextColor(Color.BLUE);
                }
            } else {
                Sydalio.setText(titleText, title);
            }
        }

        // Show helpInfoDialog
        if (step.isHelpRequired()) {
            llHelp.setVisibility(View.VISIBLE);
            tvHelp.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewUtils.showHelpDialog(getContext(),
                                    Sydalio.getString(taskActivity, R.string.help),
                                    step.getHelpInformation()).show();
                        }
                    });
        } else {
            llHelp.setVisibility(View.GONE);
        }

        submitBar.setVisibility(View.VISIBLE);
        submitBar.setPositiveTitle(R.string.rsb_next);
        submitBar.setPositiveAction(this::submitNextFromBar);

        if (step.isOptional()) {
            submitBar.setNegativeTitle(R.string.rsb_step_skip);
            submitBar.setNegativeAction(this::submitSkip);
        } else {
            submitBar.setNegativeTitle(R.string.rsb_next);
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
    }

    /**
     * Both progress helpers do nothing when the activity has no progress layout.
     */
    public void setProgressLayoutVisibilityOn() {
        if (taskActivity.llProgressLayout != null) {
            taskActivity.llProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressLayoutVisibilityOff() {
        if (taskActivity.llProgressLayout != null) {
            taskActivity.llProgressLayout.setVisibility(View.GONE);
        }
    }

    // Event bus callbacks
    @Subscribe
    public void onEvent(String event) {
        // Receives string events, compared ignoring case. onDataReady ends a pending PIN request
        // and hides progress. onPause, unless the task was discarded and only while the camera
        // container is hidden, saves with ACTION_PREV and a null result after 100 ms. granted and
        // notgranted store the permission flag; granted starts the camera, and notgranted returns
        // to manual entry.
        if (event.equalsIgnoreCase("onDataReady")) {
            if (taskActivity.isPinRequested) {
                taskActivity.isPinRequested = false;
                taskActivity.shouldShowProgress = false;
                setProgressLayoutVisibilityOff();
            }
        }
        if (event.equalsIgnoreCase("onPause")) {
            if (!taskActivity.isDiscarded) {
                if (View.GONE == takePictureContainer.getVisibility()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            taskActivity.isSkip = false;
                            callbacks.onSaveStep(StepCallbacks.ACTION_PREV, medicationStep, null);
                        }
                    }, 100);
                }
            }
        }
        if (event.equalsIgnoreCase("granted")) {
            // isPerGrant is the flag setupCameraButtons reads to pick its permission branch.
            PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", true).apply();
            initStepLayout();
        } else if (event.equalsIgnoreCase("notgranted")) {
            PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", false).apply();
            taskActivity.shouldShowProgress = true;
            setProgressLayoutVisibilityOn();
            titleText.setVisibility(View.VISIBLE);
            takePictureContainer.setVisibility(View.GONE);
            resetEntryFields();
        }
    }
}
