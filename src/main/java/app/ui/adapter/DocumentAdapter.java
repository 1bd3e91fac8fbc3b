/*
 * Builds list rows for documents and passes taps on a row's mode label to a
 * DocumentSelectListener; each row shows the document name, translated if needed, and the mode
 * label. getView inflates a new row on every call. When the language is confirmed, it first
 * rewrites the document's fileName with a translated string. It stores the position in the label's
 * tag so the click handler can fetch the document later. Whether a tap is forwarded depends on the
 * app's e-signature setting and on the document's orderStatus and mode.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import java.util.List;
import java.util.Locale;

public class DocumentAdapter extends ArrayAdapter<DocumentModel> {
    private List<DocumentModel> documents;
    private final Context context;
    /**
     * Set through setListener rather than the constructor, and the click handler calls it without
     * a null check, so it must be set before any label is tapped.
     */
    private DocumentSelectListener listener;

    public DocumentAdapter(Context context, List<DocumentModel> documents) {
        super(context, R.layout.layout_document_item, documents);
        this.context = context;
        this.documents = documents;
    }

    @Override
    public DocumentModel getItem(int position) {
        return documents.get(position);
    }

    public void setListener(DocumentSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        DocumentHolder holder = new DocumentHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        cv = inflater.inflate(R.layout.layout_document_item, parent, false);
        holder.nameText = cv.findViewById(R.id.nameTV);
        holder.modeText = cv.findViewById(R.id.modeTV);


        // The translated name is written back into the model, so later code and later calls see
        // the translated value. This lookup runs first, so the two exact-name checks below compare
        // against its result.
        if (LanguageConfirmationActivity.isLanguageConfirmed() && getItem(position).consentId != null) {
            // user browsing non-english content, lookup consent ID translation
            getItem(position).fileName = Sydalio.getString(getItem(position).consentId + "_consentName", getItem(position).fileName);
        }

        if (LanguageConfirmationActivity.isLanguageConfirmed() && getItem(position).fileName.equals("Example Study Application End User License Agreement")) {
            // user browsing non-english content, lookup EULA translation
            getItem(position).fileName = Sydalio.getString("eula_document_name", getItem(position).fileName);
        }

        if (LanguageConfirmationActivity.isLanguageConfirmed() && getItem(position).fileName.equals("Datavant Tokenization Consent")) {
            // user browsing non-english content, lookup Data Tokenization translation
            getItem(position).fileName = Sydalio.getString("datavant_consent_form_title", getItem(position).fileName);
        }

        Sydalio.setText(holder.nameText, getItem(position).fileName);

        holder.modeText.setTag(position);

        holder.modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                DocumentModel document = getItem(position);
                if (document != null) {
                    // When e-signature is required and orderStatus is non-empty, only COMPLETED,
                    // CREATED, or INPROGRESS with mode requestedsignature reach the listener. For
                    // example, INPROGRESS with mode signaturenotrequested is dropped. When
                    // e-signature is not required, or there is no status, every tap is forwarded.
                    if (MainApp.appComponents.getResourceManager().isESignatureRequired() && getItem(position).orderStatus != null && !getItem(position).orderStatus.isEmpty()) {
                        if (getItem(position).orderStatus.equalsIgnoreCase("COMPLETED")
                                || getItem(position).orderStatus.equalsIgnoreCase("CREATED")
                                || (getItem(position).orderStatus.equalsIgnoreCase("INPROGRESS")
                                && getItem(position).mode.equalsIgnoreCase("requestedsignature"))) {
                            listener.onDocumentSelected(document);
                        }
                    } else {
                        listener.onDocumentSelected(document);
                    }
                }
            }
        });
        // Lower-cased with Locale.ROOT so matching does not depend on the device locale, and mode
        // must be non-null. A mode not listed keeps the layout's default label text and colour.
        switch (getItem(position).mode.toLowerCase(Locale.ROOT)) {
            case "signaturenotrequested":
                Sydalio.setText(holder.modeText, R.string.label_view);
                break;
            case "requestedsignature":
                Sydalio.setText(holder.modeText, R.string.label_sign);
                break;
            case "signedbypi":
            case "signedbyparticipant":
                // Both signed states share the same grey Signed label.
                holder.modeText.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                Sydalio.setText(holder.modeText, R.string.label_signed);
                break;
            case "declined":
                holder.modeText.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                Sydalio.setText(holder.modeText, R.string.declined);
                break;
        }


        return cv;
    }

    /**
     * Only groups the two views during getView and is not stored as a tag.
     */
    private static class DocumentHolder {
        TextView nameText;
        TextView modeText;

    }

    public interface DocumentSelectListener {
        void onDocumentSelected(DocumentModel document);
    }
}
