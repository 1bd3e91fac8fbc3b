package app.presenter;

import android.content.Context;

import base.BasePresenter;

import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.Profile;

import java.util.ArrayList;
import java.util.Date;

/**
 * Vant token and profile operations bound to an AccountView through BasePresenter. Operations that
 * fetch, save, upload or clear take a Context; the state queries and reset do not.
 */
public interface VantTokenManager extends BasePresenter<AccountView> {
    void initVantTokens(Context context);
    void requestVantToken(Context context, String firstname, String lastname, String deviceId, boolean force);
    void submitVantTokenRequest(Context context, String amount, String reason, String walletAddress);
    void saveVantTokens(Context context, Profile newProfile, ArrayList<DataVantTokensMeta> newVantTokens);
    void updateVantTokenStatus(Context context, String token, String lastName, String email, String walletAddress);
    void uploadVantTokenDetails(Context context, String cBalance, String vantTokenPrice, String firstName, String lastName,
            ArrayList<DataVantTokensMeta> vantTokens, String city, String state, String zip, Date timestamp);
    void refreshVantTokens(Context context);
    void clearVantTokens(Context context);
    boolean isVantTokenActive();
    void resetVantTokenState();
    boolean hasVantTokens();
    Profile getProfile();
}
