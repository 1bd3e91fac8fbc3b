package internal;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.sydalio.android.SydalioManager;

/**
 * Inflates with the wrapped inflater, then localizes the menu's titles.
 */
public class SydalioMenuInflater extends MenuInflater {

    private final MenuInflater inflater;

    public SydalioMenuInflater(Context context, MenuInflater inflater) {
        super(context);
        this.inflater = inflater;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu);
        SydalioManager.getInstance().prepareMenu(menuRes, menu);
    }
}
