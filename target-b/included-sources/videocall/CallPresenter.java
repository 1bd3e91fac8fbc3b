package videocall;

import android.content.Context;

import com.thread.TURBO.model.TeleHealthSessionResponse;
import com.thread.TURBO.repositories.TeleHealthRepository;
import com.thread.TURBO.utils.Util;

import app.network.ApiCallback;
import okhttp3.ResponseBody;

/**
 * Presenter of the video call screen: fetches the call's session keys and leaves an unscheduled
 * call, reporting back through CallView.
 */
public class CallPresenter {

    /**
     * The video call screen as this presenter drives it.
     */
    public interface CallView {
        void onSessionResponse(TeleHealthSessionResponse response);

        void onCallReady();

        void onApiMessage(String text);
    }

    private final Context context;
    private final CallView view;
    private final TeleHealthRepository repository;

    public CallPresenter(Context context, CallView view, TeleHealthRepository repository) {
        this.context = context;
        this.view = view;
        this.repository = repository;
    }

    /**
     * Asks for the session of the appointment, sending the device's time zone offset.
     */
    public void fetchSession(String appointmentId) {
        repository.getSession(appointmentId, Util.getCurrentOffset(), new ApiCallback<TeleHealthSessionResponse>() {
            @Override
            public void onSuccess(TeleHealthSessionResponse response) {
                view.onSessionResponse(response);
            }

            @Override
            public void onFailure(CharSequence message) {
                view.onApiMessage(String.valueOf(message));
            }

            @Override
            public void onError(Throwable throwable) {
                view.onApiMessage(throwable.getMessage());
            }
        });
    }

    /**
     * An unscheduled call is left by cancelling its appointment; the view then closes the call.
     */
    public void leaveUnscheduledCall(String appointmentId) {
        repository.cancelAppointment(appointmentId, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                view.onCallReady();
            }

            @Override
            public void onFailure(CharSequence message) {
                view.onApiMessage(String.valueOf(message));
            }

            @Override
            public void onError(Throwable throwable) {
                view.onApiMessage(throwable.getMessage());
            }
        });
    }
}
