/*
 * Lists country entries in a RecyclerView and reports taps by position; each row shows the name
 * with its code, the dial code and a flag. The LayoutInflater is built once from the constructor's
 * context, and onCreateViewHolder reuses it to inflate country_flag_adapter_view rows.
 * CountryHolder attaches its click handler once, when it is created. onBindViewHolder only
 * refreshes text and image, so the handler reads the row's current position at tap time rather
 * than a bound item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CountryCode;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryHolder> {

    private LayoutInflater inflater;
    private List<CountryCode> countries;
    private CountrySelectListener listener;

    public CountryCodeAdapter(Context ctx, List<CountryCode> countries, CountrySelectListener listener) {
        inflater = LayoutInflater.from(ctx);
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CountryHolder holder, int position) {

        // Name and code are joined, so a name of Canada with a code of CA shows as Canada (CA).
        Sydalio.setText(holder.nameText, countries.get(position).name+" ("+countries.get(position).code+")");
        Sydalio.setText(holder.codeText, countries.get(position).dial_code);
        holder.flagIcon.setImageDrawable(countries.get(position).imageFile);
    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.country_flag_adapter_view, parent, false);
        return new CountryHolder(view);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * A non-static inner class, so its click handler can reach the adapter's listener.
     */
    class CountryHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText, codeText;
        RelativeLayout container;
        AppCompatImageView flagIcon;

        public CountryHolder(View itemView) {
            super(itemView);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.country_name);
            codeText = (AppCompatTextView) itemView.findViewById(R.id.country_code);
            container = (RelativeLayout) itemView.findViewById(R.id.container_flag_text);
            flagIcon = (AppCompatImageView) itemView.findViewById(R.id.flag_icon);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be non-null here, and getAdapterPosition can return
                    // RecyclerView.NO_POSITION (-1) while the row is being removed or laid out
                    // again.
                    listener.onCountrySelected(getAdapterPosition());
                }
            });
        }
    }

    public interface CountrySelectListener {
        void onCountrySelected(int position);
    }
}
