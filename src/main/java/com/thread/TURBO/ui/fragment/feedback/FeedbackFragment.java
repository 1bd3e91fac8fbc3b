/*
 * Shows a feedback questionnaire, builds one input per quiz item from the presenter's feedback
 * data, and submits the answers through the presenter. onCreateView wraps the inflated page and a
 * progress overlay in a FrameLayout, binds the views, creates a FeedbackPresenter and then calls
 * buildQuiz. buildQuiz adds a label scale, number scale or text field per item and appends a
 * matching FeedbackBody.FeedbackItem to the presenter's item list. The input views are kept in
 * quizViews by item identifier; on send, submitFeedback walks the quiz list by position and writes
 * each answer into the item at the same position. The presenter calls back through FeedbackView to
 * show or hide loading, show server messages and move on to the next fragment.
 */
package com.thread.TURBO.ui.fragment.feedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.FeedbackBody;
import com.thread.TURBO.bridge.body.MessageResponse;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;
import com.thread.threadexternallibraries.widget.OnSeekChangeListener;
import com.thread.threadexternallibraries.widget.SeekParams;

import app.session.PreferenceCache;
import app.session.ResourceUtils;
import app.ui.adapter.SimpleTextWatcher;

import applogger.AppLogger;
import applogger.LogTags;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.ui.views.IScaleView;
import org.talberia.backbone.ui.views.ScaleHorizontalView;
import org.talberia.backbone.ui.views.ScaleVerticalView;
import org.talberia.backbone.utils.ViewUtils;

import mvp.FeedbackModel;
import mvp.FeedbackPresenter;
import mvp.FeedbackView;

public class FeedbackFragment extends BaseFragment implements FeedbackView {
    @BindView(R.id.bt_send)
    Button sendBtn;
    @BindView(R.id.ll_container)
    LinearLayout mainContainer;
    @BindView(R.id.tv_feedback_summary)
    TextView summary;
    /**
     * Input view for each quiz item, keyed by item identifier, filled by the add methods during
     * buildQuiz and read back in submitFeedback. A repeated identifier keeps only the last view,
     * and a custom scale without labels adds no entry.
     */
    private HashMap<String, View> quizViews;
    /**
     * One watcher is shared by every text question, so the send button follows whichever field
     * changed last: non-empty text enables it, and emptying that field disables it even while
     * another field still has text.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence text,
                                  int start,
                                  int before,
                                  int count) {

            boolean enabled = text.length() > 0;
            updateSendButton(enabled);

        }
    };
    /**
     * Created in onCreateView before buildQuiz, which reads the feedback data and the item list
     * from it.
     */
    private FeedbackModel presenter;
    /**
     * Progress layout stacked over the page in the same FrameLayout; it stays GONE until loading
     * starts and is faded in and out through its alpha.
     */
    private View progressOverlay;

    /**
     * Given to every scale's seek bar so that a drag on a slider is not taken over by the views
     * that contain it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener scrollTouchListener = (v, event) ->
            handleScrollTouch(v, event);

    /**
     * Switches the send button between the active look (active drawable, white text, enabled) and
     * the inactive look (inactive drawable, warm grey text, disabled), reading both resources
     * through getContext().
     */
    private void updateSendButton(boolean enabled) {
        if (enabled) {
            sendBtn.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.invitation_buttons_active));
            sendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.invitation_buttons_inactive));
            sendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.warm_grey));
            sendBtn.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The page is added before the overlay, so in the FrameLayout the overlay is drawn on top
        // of the page.
        ViewGroup host = new FrameLayout(container.getContext());
        ViewGroup page = (ViewGroup) inflater.inflate(R.layout.fragment_feedback,
                container,
                false);
        host.addView(page);
        progressOverlay = inflater.inflate(R.layout.progress,
                container,
                false);
        host.addView(progressOverlay);
        progressOverlay.setVisibility(View.GONE);

        // Binding to host, which now contains the inflated page, fills sendBtn, mainContainer and
        // summary before buildQuiz uses them.
        ButterKnife.bind(this,
                host);

        presenter = new FeedbackPresenter();
        presenter.setView(this);
        presenter.setActivity(getActivity());
        // Runs after binding and presenter setup because it fills mainContainer, reads the
        // presenter's feedback and may enable sendBtn.
        buildQuiz(inflater);
        sendBtn.setOnClickListener(this::onSendClick);
        return host;
    }

    private static boolean handleScrollTouch(View v,
                                             MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent from intercepting touch events while the seek bar is dragged.
                v.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Let the parent intercept touch events again.
                v.getParent()
                        .requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The event is forwarded to the seek bar itself and true is returned, so the listener
        // consumes every event while the seek bar still reacts to it; actions other than down and
        // up pass straight to onTouchEvent.
        v.onTouchEvent(event);
        return true;
    }

    private void onSendClick(View v) {
        // Nothing is sent when the feedback has no quiz list.
        if (presenter.getFeedback().getQuiz() != null) {
            submitFeedback();
        }
    }

    @Override
    public void navigateToNext() {
        // Skipped once the fragment is detached from its activity. The next screen's class comes
        // from the app's event tracker and replaces whatever is in R.id.container.
        if (getActivity() != null) {
            Fragment fragment = ViewUtils.createFragment(MainApp.appComponents.getEventTracker()
                    .getNextFragmentClass());
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            fragment)
                    .commit();
        }
    }

    @Override
    public void onServerMessage(String message) {
        // The message is parsed as JSON into MessageResponse; malformed JSON, or a null result
        // whose getMessage call then fails, lands in the catch, which shows the generic server
        // error instead.
        try {
            MessageResponse response = new Gson().fromJson(message,
                    MessageResponse.class);
            showMessage(response.getMessage());
        } catch (Exception e) {
            showMessage(ResourceUtils.getFormattedString(R.string.error_server));
        }
    }

    /**
     * Start action of the fade-in in submitFeedback: the overlay becomes visible at alpha 0, so
     * the animation toward 1 starts from fully transparent.
     */
    private void showProgress() {
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setAlpha(0);
    }

    /**
     * Same steps as showProgress, used as the start action of showLoading.
     */
    private void showProgressAnimated() {
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setAlpha(0);
    }

    /**
     * End action of hideLoading, run once the overlay has faded to alpha 0, so it stops covering
     * the page.
     */
    private void hideProgress() {
        progressOverlay.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        showAlert(message);
    }

    public void showAlert(String message) {
        // No dialog is shown when the fragment has no context, because the builder needs one.
        if (getContext() == null) {
            return;
        }
        // Builds a dialog with the message and a single OK button through Sydalio helpers; the
        // button only dismisses the dialog.
        AlertDialog.Builder d = Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(
                getContext()),
                message),
                Sydalio.getString(getResources(),
                        R.string.label_ok),
                (dialog,
                 id) -> dismissDialog(dialog, id));

        d.create()
                .show();
    }

    /**
     * Adds a slider whose positions are the item's labels. The container must hold a tv_title
     * view, which receives the item body. When the item has no labels, no scale is added and
     * quizViews gets no entry.
     */
    private void addCustomScale(LinearLayout container, LearnModel.QuizItem item) {
        {
            TextView t = (TextView) container.findViewById(R.id.tv_title);
            Sydalio.setText(t, item.getBody());
        }
        IScaleView scaleView;
        RelativeLayout scaleContainer;
        // Any direction other than exactly Horizontal, null included, gives a vertical scale;
        // either view is cast to RelativeLayout so it can be added to the container.
        if ("Horizontal".equals(item.getDirection())) {
            scaleView = new ScaleHorizontalView(getActivity(),
                    null,
                    true);
            scaleContainer = (RelativeLayout) scaleView;
        } else {
            scaleView = new ScaleVerticalView(getActivity(),
                    null);
            scaleContainer = (RelativeLayout) scaleView;
        }
        if (item.getLabels() != null && item.getLabels()
                .size() > 0) {
            int count = item.getLabels()
                    .size();
            int lastIndex = count - 1;
            final List<String> labels = item.getLabels();
            // English labels are copied only once, before the loop below overwrites entries in
            // labels, which is the item's own list. submitFeedback sends these copies as the
            // answer while the possibly translated labels are displayed.
            if (item.getLabelsInEnglish() == null) {
                item.setLabelsInEnglish(new ArrayList<>(labels));
            }
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                // Each label is replaced by the Sydalio string for key identifier_labels_i, with
                // the current label passed as the second argument.
                for (int i = 0; i < labels.size(); i++) {
                    labels.set(i, Sydalio.getString(item.getIdentifier() + "_labels_" + i,
                            item.getLabels().get(i)));
                }
            }
            final String firstLabel = labels.get(0);
            final String lastLabel = labels.get(lastIndex);
            // The seek range is 0 to lastIndex with one tick per label, so progress equals the
            // label index: three labels give range 0..2 with 3 ticks, and progress 1 selects
            // labels.get(1).
            scaleView.setIntervals(0,
                    lastIndex,
                    count);
            scaleView.setMinMaxLabels(firstLabel,
                    lastLabel);
            scaleView.getSeekBar()
                    .setOnSeekChangeListener(new OnSeekChangeListener() {
                        @Override
                        public void onSeeking(SeekParams seekParams) {
                            // The progress text is created on first use and updated afterwards to
                            // show the label at the current position.
                            if (scaleView.getProgressText() == null) {
                                scaleView.setProgressText(labels.get(seekParams.progress));
                            } else {
                                Sydalio.setText(scaleView.getProgressText(),
                                        labels.get(seekParams.progress));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                            if (scaleView.getProgressText() == null) {
                                scaleView.setProgressText(labels.get(seekBar.
                                        getProgress()));
                            } else {
                                Sydalio.setText(scaleView.getProgressText(),
                                        labels.get(seekBar.
                                                getProgress()));
                            }
                        }

                        @Override
                        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        }
                    });
            scaleView.setIntervalLabels(new ArrayList<>(labels));
            container.addView(scaleContainer);
            // The scale is stored under the item identifier so submitFeedback can read its seek
            // bar progress.
            quizViews.put(item.getIdentifier(),
                    (View) scaleView);
            scaleView.getSeekBar()
                    .setOnTouchListener(scrollTouchListener);
        }
    }

    /**
     * Adds a slider over minValue..maxValue. Unlike addCustomScale, it always adds the view and a
     * quizViews entry.
     */
    private void addNumberScale(LinearLayout container, LearnModel.QuizItem item) {
        {
            TextView t = (TextView) container.findViewById(R.id.tv_title);

            Sydalio.setText(t, item.getBody());
        }
        IScaleView scaleView;
        RelativeLayout scaleContainer;
        if ("Horizontal".equals(item.getDirection())) {
            scaleView = new ScaleHorizontalView(getActivity(),
                    null,
                    true);
            scaleContainer = (RelativeLayout) scaleView;
        } else {
            scaleView = new ScaleVerticalView(getActivity(),
                    null);
            scaleContainer = (RelativeLayout) scaleView;
        }
        int tickCount;
        // With middle values, every integer in the range gets a tick: min 1 and max 5 give 5 - 1 +
        // 1 = 5 ticks. A span of 1 or less, such as min 0 and max 1, gets 2 ticks, and without
        // middle values only the two ends are ticks.
        if (item.isMiddleValue()) {
            tickCount = item.
                    getMaxValue() - item.
                    getMinValue();
            if (tickCount <= 1) {
                tickCount = 2;
            } else {
                ++tickCount;
            }
        } else {
            tickCount = 2;
        }
        scaleView.setIntervals(item.getMinValue(),
                item.getMaxValue(),
                tickCount);

        scaleView.setMinMaxValues(String.valueOf(item.
                        getMinValue()),
                String.valueOf(item.
                        getMaxValue()));
        scaleView.getSeekBar()
                .setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        // Shows the numeric progress, creating the progress text on first use.
                        if (scaleView.getProgressText() == null) {
                            scaleView.setProgressText(String.valueOf(seekParams.progress));
                        } else {
                            Sydalio.setText(scaleView.getProgressText(),
                                    String.valueOf(seekParams.progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                        if (scaleView.getProgressText() == null) {
                            scaleView.setProgressText(String.valueOf(seekBar.
                                    getProgress()));
                        } else {
                            Sydalio.setText(scaleView.getProgressText(),
                                    String.valueOf(seekBar.
                                            getProgress()));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    }
                });
        // Horizontal labels show each tick's value from min to max, e.g. min 0 and max 10 with
        // 11 ticks give 0 through 10.
        if (scaleView instanceof ScaleHorizontalView) {
            final ArrayList<String> labels = new ArrayList<>();
            // The label count follows the seek bar's own tick count, and integer division spreads
            // the labels over the range: min 0 and max 10 with 4 ticks give 0, 3, 6, 10, since
            // 10/3 is 3 and 20/3 is 6. With one tick, only the min is labelled.
            int ticks = scaleView.getSeekBar()
                    .getTickCount();
            int span = item.getMaxValue() - item.getMinValue();
            for (int i = 0; i < ticks; i++) {
                labels.add(String.valueOf(item.getMinValue()
                        + (ticks > 1 ? i * span / (ticks - 1) : 0)));
            }
            scaleView.setIntervalLabels(labels);
        }
        container.addView(scaleContainer);
        quizViews.put(item.getIdentifier(),
                (View) scaleView);
        scaleView.getSeekBar()
                .setOnTouchListener(scrollTouchListener);
    }

    /**
     * Adds a full-width text field with 20dp side margins; the shared textWatcher ties its
     * contents to the send button.
     */
    private void addTextQuestion(LinearLayout container, LearnModel.QuizItem item, EditText editText) {
        {
            TextView t = (TextView) container.findViewById(R.id.tv_title);

            Sydalio.setText(t, item.getBody());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().
                getDimensionPixelSize(R.dimen.d_20dp);
        params.rightMargin = getResources().
                getDimensionPixelSize(R.dimen.d_20dp);
        editText.setLayoutParams(params);
        editText.addTextChangedListener(textWatcher);
        // A set limit is parsed as the maximum length, so "250" gives a 250-character filter,
        // while a non-numeric limit is logged and falls back to 1000. An empty or null limit gives
        // 4096.
        if (!TextUtils.isEmpty(item.getLimit())) {
            int limit = 1000;
            try {
                limit = Integer.parseInt(item.getLimit());
            } catch (NumberFormatException e) {
                AppLogger.errorFormat(LogTags.FEEDBACK, "Feedback: ", e);
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4096)});
        }
        container.addView(editText);
        quizViews.put(item.getIdentifier(),
                editText);
    }

    /**
     * Fills the summary, adds one input block per quiz item to mainContainer, and appends a
     * FeedbackItem for each item in quiz order, whatever its type.
     */
    private void buildQuiz(LayoutInflater inflater) {
        if (null != presenter.getFeedback() && (null != presenter.getFeedback().getSummary())) {
            // With the language confirmed, the summary on the feedback object itself is replaced
            // by the Sydalio string under studyId_LEARN_FEEDBACK_summary, with the current summary
            // passed along.
            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                String str = String.format("%s_%s",
                        MainApp.storageComponents.getApiClient().
                                getStudyId(),
                        "LEARN_FEEDBACK_summary");
                presenter.getFeedback().summary = Sydalio.getString(str,
                        presenter.getFeedback().
                                getSummary());
            }

            Sydalio.setText(summary, presenter.getFeedback().
                    getSummary());
        }
        // A new map is made on each build, so submit reads only the views built here.
        quizViews = new HashMap<>();
        int index = 0;
        if (presenter.getFeedback().getQuiz() != null) {
            String body;
            for (LearnModel.QuizItem item : presenter.getFeedback().
                    getQuiz()) {
                // The body is captured before translation: the FeedbackItem below uses it for
                // questionBody and questionText, and uses the translated item body for
                // displayQuestionText.
                body = item.getBody();
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    String str = String.format("%s_%s",
                            item.
                                    getIdentifier(),
                            "body");
                    String sydalioBody = Sydalio.getString(str,
                            item.
                                    getBody());
                    str = String.format("%s_%s",
                            item.
                                    getIdentifier(),
                            "minvalue");
                    // The translated min and max go through Integer.parseInt, so a value that is
                    // not an integer throws NumberFormatException here and stops the build.
                    int min = Integer.parseInt(Sydalio.getString(str,
                            "" + item.
                                    getMinValue()));
                    str = String.format("%s_%s",
                            item.
                                    getIdentifier(),
                            "maxvalue");
                    int max = Integer.parseInt(Sydalio.getString(str,
                            "" + item.
                                    getMaxValue()));
                    str = String.format("%s_%s",
                            item.
                                    getIdentifier(),
                            "limit");
                    // An empty or null limit is kept as it is and not looked up, so
                    // addTextQuestion still applies its 4096 default.
                    String sydalioLimit = TextUtils.isEmpty(item.getLimit())
                            ? item.getLimit()
                            : Sydalio.getString(str,
                            item.
                                    getLimit());
                    item.setBody(sydalioBody);
                    item.setMinValue(min);
                    item.setMaxValue(max);
                    item.setLimit(sydalioLimit);
                }
                switch (item.getType()) {
                    case "customScale":
                        LinearLayout scaleContainer = (LinearLayout) inflater.inflate(R.layout.layout_linear,
                                null);
                        addCustomScale(scaleContainer,
                                item);
                        // index is incremented before use and offset by one, so the first item is
                        // inserted at child position 2, the next at 3, and so on; mainContainer
                        // must already hold at least two children. Items of unknown type do not
                        // advance index.
                        mainContainer.addView(scaleContainer,
                                ++index +
                                        1);
                        // A scale always has a value, so adding one enables sending; text
                        // questions depend on the text watcher instead.
                        updateSendButton(true);
                        break;
                    case "numberScale":
                        scaleContainer = (LinearLayout) inflater.inflate(R.layout.layout_linear,
                                null);
                        addNumberScale(scaleContainer,
                                item);
                        mainContainer.addView(scaleContainer,
                                ++index +
                                        1);
                        updateSendButton(true);
                        break;
                    case "text":
                        LinearLayout editTextContainer = (LinearLayout) inflater.inflate(R.layout.layout_linear,
                                null);
                        EditText editText = (EditText) inflater.inflate(R.layout.rsb_item_edit_text,
                                null);
                        addTextQuestion(editTextContainer,
                                item,
                                editText);
                        mainContainer.addView(editTextContainer,
                                ++index +
                                        1);
                        break;
                }
                // A FeedbackItem is appended for every quiz item, unknown types included, so the
                // item list grows in the same order as the quiz list.
                FeedbackBody.FeedbackItem feedbackItem = new FeedbackBody.FeedbackItem();
                feedbackItem.setQuestionId(item.getIdentifier());
                feedbackItem.setQuestionBody(body);
                feedbackItem.setQuestionType(item.getType());
                // Language id and culture come from the cached preferences, with empty strings
                // when a key is not set.
                SharedPreferences pref = PreferenceCache.getPreferences(true);
                feedbackItem.setAppLanguageId(pref.getString("languageId",
                        ""));
                feedbackItem.setDisplayLanguage(pref.getString("languageCultureFull",
                        ""));
                feedbackItem.setQuestionText(body);
                feedbackItem.setDisplayQuestionText(item.getBody());
                feedbackItem.setStudyVersionId(MainApp.storageComponents.getApiClient().
                        getStudyVersion());
                presenter.getFeedbackItems().add(feedbackItem);
            }
        }
    }

    private void submitFeedback() {
        // Without a network connection, an error is shown and no answer is read or sent.
        if (!Util.isNetworkAvailable(requireContext())) {
            showError(R.string.no_internet);
            return;
        }
        // Answers are matched to FeedbackItems by position i, which relies on buildQuiz having
        // appended one item per quiz entry in this same order.
        for (int i = 0; i < presenter.getFeedback().getQuiz().
                size(); i++) {
            LearnModel.QuizItem item = presenter.getFeedback().getQuiz().
                    get(i);
            String answer = "";
            String displayAnswer = "";
            View view = quizViews.get(item.getIdentifier());
            switch (item.getType()) {
                // The answer and the displayed answer are both the field's current text.
                case "text":
                    answer = ((EditText) view).getText()
                            .toString();
                    displayAnswer = answer;
                    break;
                // The displayed answer is the shown, possibly translated, label and the answer is
                // the English label at the same index. A scale that was never added leaves both
                // empty.
                case "customScale":
                    if (view != null) {
                        List<String> list = item.getLabels();
                        IScaleView scaleView = (IScaleView) view;
                        displayAnswer = list.get(scaleView.getSeekBar()
                                .getProgress());
                        answer = item.getLabelsInEnglish()
                                .get(scaleView.getSeekBar()
                                        .getProgress());
                    }
                    break;
                // Progress is the chosen number itself, because the seek range was set to
                // minValue..maxValue.
                case "numberScale":
                    if (view != null) {
                        answer = String.valueOf(((IScaleView) view).getSeekBar()
                                .getProgress());
                        displayAnswer = answer;
                    }
                    break;
            }
            FeedbackBody.FeedbackItem feedbackItem = (FeedbackBody.FeedbackItem) presenter.getFeedbackItems().
                    get(i);
            feedbackItem.setAnswerText(answer);
            feedbackItem.setDisplayAnswerText(displayAnswer);
        }
        // The overlay fades in after the request is handed to the presenter; showProgress runs at
        // the animation's start to make the overlay visible at alpha 0.
        presenter.sendFeedback(getActivity());
        progressOverlay.animate()
                .alpha(1f)
                .withStartAction(this::showProgress);
    }

    @Override
    public void showLoading() {
        // Called by the presenter; fades the overlay in, making it visible first through
        // showProgressAnimated.
        progressOverlay.animate()
                .alpha(1f)
                .withStartAction(this::showProgressAnimated);
    }

    @Override
    public void hideLoading() {
        // Fades the overlay out and sets it GONE only once the fade has ended.
        progressOverlay.animate()
                .alpha(0f)
                .withEndAction(this::hideProgress);
    }

    private static void dismissDialog(DialogInterface dialog,
                                      int id) {
        dialog.dismiss();
    }
}
