package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.adapter.DocumentAdapter;

import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;

import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Shows the document list. Choosing a document moves forward with SELECTED_DOCUMENT set. Refresh
 * and back both move to the previous step, with ACTION_ITEM telling them apart.
 */
public class DocumentListStepLayout extends LinearLayout implements StepLayout,
        DocumentAdapter.DocumentSelectListener {
    private DocumentListStep step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    public DocumentListStepLayout(Context context) {
        super(context);
    }

    public DocumentListStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentListStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_document_list, this, true);
        Button refreshBtn = this.findViewById(R.id.refreshBtn);

        refreshBtn.setOnClickListener((View view) -> onRefreshClicked(view));

        ListView documentsView = this.findViewById(R.id.documentList);
        List<DocumentModel> documents = this.step.getDocumentList();
        DocumentAdapter adapter = new DocumentAdapter(this.getContext(), documents);
        adapter.setListener(this);

        documentsView.setAdapter(adapter);

        this.setFilterTouchesWhenObscured(true);

    }

    private void onRefreshClicked(View view) {
        // REFRESH_DOCUMENTS tells the receiver that this backward move is a reload request, not a
        // plain back.
        result.setResultForIdentifier("ACTION_ITEM","REFRESH_DOCUMENTS");
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
    }

    @Override
    public void onDocumentSelected(DocumentModel selection) {
        result.setResultForIdentifier("SELECTED_DOCUMENT",selection);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // step must be set before setupViews, which reads its document list.
        this.step = (DocumentListStep) step;
        this.result = result;

        if (this.result == null) {
            this.result = new StepResult<>(step);
        }
        setupViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // The result is reused across actions. Resetting ACTION_ITEM stops an earlier refresh
        // request from being read as this back move.
        result.setResultForIdentifier("ACTION_ITEM",null);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
