package app.device.command;

import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;

import app.device.request.MeasurementRequest;

/**
 * Maps a numeric command code to its handler. A new handler instance is built on every call, so no
 * handler object is reused between commands.
 */
public class CommandDispatcher {

    /**
     * Only codes 1 to 5 and 18 to 22 do anything. Every other code, including 6 to 17, falls to
     * the default branch and returns silently. Any exception a handler throws reaches the caller
     * unchanged.
     */
    public static void dispatch(int command, PredictedZalsaren predictedZalsaren, MeasurementRequest measurementRequest) throws Exception {
        switch (command) {
            case 1:
                new Command1Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 2:
                new Command2Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 3:
                new Command3Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 4:
                new Command4Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 5:
                new Command5Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 18:
                new Command18Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 19:
                new Command19Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 20:
                new Command20Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 21:
                new Command21Handler().handle(predictedZalsaren, measurementRequest);
                break;
            case 22:
                new Command22Handler().handle(predictedZalsaren, measurementRequest);
                break;
            default:
                break;
        }
    }
}
