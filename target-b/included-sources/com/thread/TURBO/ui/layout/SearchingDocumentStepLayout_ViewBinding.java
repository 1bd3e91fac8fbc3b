package com.thread.TURBO.ui.layout;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * Fills mIvSync from the inflated view for SearchingDocumentStepLayout.
 */
public class SearchingDocumentStepLayout_ViewBinding implements Unbinder
{
	private SearchingDocumentStepLayout target;

	public SearchingDocumentStepLayout_ViewBinding(SearchingDocumentStepLayout target, View source)
	{
		this.target = target;

		target.mIvSync = Utils.findRequiredViewAsType(source, R.id.iv_syncing, "field 'mIvSync'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		// A second unbind does nothing because target is cleared on the first call.
		if (target != null) {
			target.mIvSync = null;
			target = null;
		}
	}
}
