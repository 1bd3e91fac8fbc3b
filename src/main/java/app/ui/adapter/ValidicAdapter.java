/*
 * Lists ValidicMarketplaceApp entries; each row shows the app's name and logo, plus either a
 * connect button or a connected state with a disconnect link. For every non-null item, getView
 * inflates layout_validic_connect afresh and shows or hides three views according to the item's
 * connected flag. It then wires the single visible action to the listener. Connect passes
 * connect_url, while disconnect passes disconnect_url and display_name. setListener must be called
 * before any button is tapped, since the click helpers use the listener directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.squareup.picasso.Picasso;
import com.thread.TURBO.R;
import com.thread.TURBO.model.validic.ValidicMarketplaceApp;

import java.util.List;

public class ValidicAdapter extends ArrayAdapter<ValidicMarketplaceApp> {
    private final Context context;
    private List<ValidicMarketplaceApp> apps;

    private ValidicListener listener;

    public ValidicAdapter(Context context, List<ValidicMarketplaceApp> apps) {
        super(context, R.layout.layout_validic_connect, apps);
        this.context = context;
        this.apps = apps;
    }

    public interface ValidicListener {

        void onDisconnect(String url, String deviceName);

        void onConnect(String url);
    }

    public ValidicMarketplaceApp getItem(int position) {
        return apps.get(position);
    }

    public void setListener(ValidicListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return apps.size();
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ValidicHolder holder = new ValidicHolder();
        ValidicMarketplaceApp item = getItem(position);
        // apps.get returns whatever the list holds, and a null entry returns convertView
        // unchanged.
        if (item != null) {
            // Connected rows show connectedBtn and the disconnect text and hide connectBtn, while
            // other rows show only connectBtn, so each row has exactly one active action.
            if (item.connected) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_validic_connect, parent, false);

                convertView.findViewById(R.id.connectedBtn).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.connectBtn).setVisibility(View.GONE);
                convertView.findViewById(R.id.disconnect).setVisibility(View.VISIBLE);

                holder.disconnectText = (TextView) convertView.findViewById(R.id.disconnect);
                holder.disconnectText.setOnClickListener(view -> onDisconnectClicked(item, view));
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_validic_connect, parent, false);

                convertView.findViewById(R.id.connectedBtn).setVisibility(View.GONE);
                convertView.findViewById(R.id.connectBtn).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.disconnect).setVisibility(View.GONE);

                holder.connectButton = (Button) convertView.findViewById(R.id.connectBtn);
                holder.connectButton.setOnClickListener(view -> onConnectClicked(item, view));
            }
            holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
            holder.logoImage = (ImageView) convertView.findViewById(butterknife.R.id.icon);

            Sydalio.setText(holder.nameText, item.display_name);
            // "https:" is prefixed, so logo_url is taken as a scheme-relative address that starts
            // with //.
            Picasso.get().load("https:" + item.logo_url).into(holder.logoImage);
        }
        return convertView;
    }

    private void onDisconnectClicked(ValidicMarketplaceApp item, View view) {
        listener.onDisconnect(item.disconnect_url, item.display_name);
    }

    private void onConnectClicked(ValidicMarketplaceApp item, View view) {
        listener.onConnect(item.connect_url);
    }

    /**
     * Each row fills only one of disconnectText and connectButton, depending on the connected
     * branch, and the holder is not kept as a tag.
     */
    private static class ValidicHolder {
        TextView nameText;
        ImageView logoImage;
        TextView disconnectText;
        Button connectButton;
    }

}
