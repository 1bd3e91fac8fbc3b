package com.thread.TURBO.ui.layout;

import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;

import java.util.List;

import org.talberia.backbone.step.Step;

/**
 * Holds the documents to list. The list must be set before the layout initializes, because the
 * layout reads it once.
 */
public class DocumentListStep extends Step {
    private List<DocumentModel> documentList;
    DocumentListStep() { }

	public DocumentListStep(String identifier) {
		super(identifier);
	}

    List<DocumentModel> getDocumentList() {
        return documentList;
    }

    public void setDocumentList(List<DocumentModel> documentList) {
        this.documentList = documentList;
    }

    @Override
    public Class getStepLayoutClass() {
        return DocumentListStepLayout.class;
    }

    @Override
    public int getStepTitle() { return R.string.sign_documents; }
}
