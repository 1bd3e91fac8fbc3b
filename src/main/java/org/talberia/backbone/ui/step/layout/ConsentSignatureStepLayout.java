package org.talberia.backbone.ui.step.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.ui.layout.ConsentSignatureStep;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.talberia.backbone.R;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.SignatureCallbacks;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.ui.views.SignatureView;
import org.talberia.backbone.utils.TextUtils;

/**
 * The consent's signature page: the participant signs on a pad; Next (enabled once signed) saves
 * the signature as a Base64 PNG with the date in the consent's format.
 */
public class ConsentSignatureStepLayout extends FixedSubmitBarLayout
{
    public static final String KEY_SIGNATURE      = "ConsentSignatureStep.Signature";
    public static final String KEY_SIGNATURE_DATE = "ConsentSignatureStep.Signature.Date";

    private ConsentSignatureStep step;
    private StepResult<String>   result;
    private StepCallbacks        callbacks;
    private SignatureView        signatureView;

    public ConsentSignatureStepLayout(Context context)
    {
        super(context);
    }

    public ConsentSignatureStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public int getContentResourceId()
    {
        return R.layout.rsb_step_layout_consent_signature;
    }

    @Override
    public void initialize(Step step, StepResult result)
    {
        this.step = (ConsentSignatureStep) step;
        this.result = result == null ? new StepResult<>(step) : result;

        TextView title = (TextView) findViewById(R.id.rsb_consent_signature_title);
        TextView text = (TextView) findViewById(R.id.rsb_consent_signature_text);
        if (step.getStepTitle() != 0)
        {
            Sydalio.L(title, step.getStepTitle());
        }
        else
        {
            Sydalio.M(title, step.getTitle());
        }
        Sydalio.M(text, step.getText());

        signatureView = (SignatureView) findViewById(R.id.rsb_signature_view);
        signatureView.setCallbacks(new SignatureCallbacks()
        {
            @Override
            public void onSignatureStarted()
            {
                submitBar.setPositiveActionViewEnabled(true);
            }

            @Override
            public void onSignatureCleared()
            {
                submitBar.setPositiveActionViewEnabled(false);
            }
        });
        findViewById(R.id.rsb_signature_clear).setOnClickListener(v -> signatureView.clearSignature());

        submitBar.setPositiveTitle(R.string.rsb_next);
        submitBar.setPositiveActionViewEnabled(false);
        submitBar.setPositiveAction(v -> onNext());
        submitBar.getNegativeActionView().setVisibility(View.GONE);
    }

    private void onNext()
    {
        Bitmap bitmap = signatureView.createSignatureBitmap();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        result.setResultForIdentifier(KEY_SIGNATURE, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));

        String format = TextUtils.isEmpty(step.getSignatureDateFormat()) ? "yyyy-MM-dd" : step.getSignatureDateFormat();
        result.setResultForIdentifier(KEY_SIGNATURE_DATE, new SimpleDateFormat(format, Locale.getDefault()).format(new Date()));
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout()
    {
        return this;
    }

    @Override
    public boolean isBackEventConsumed()
    {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
