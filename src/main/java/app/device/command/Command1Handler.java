package app.device.command;

import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;

import app.device.request.MeasurementRequest;

/**
 * Equation code 1: predicted values for men from the ECCS/ERS 1993 reference equations (Quanjer).
 */
public class Command1Handler implements CommandHandler {

    /**
     * Height is given in cm and used in metres; an age from 18 to 25 is counted as 25, as these
     * equations prescribe. A parameter they do not cover (5, FEV6) gets 0.
     */
    @Override
    public void handle(PredictedZalsaren predictedZalsaren, MeasurementRequest measurementRequest) throws Exception {
        double heightM = predictedZalsaren.getHeight() / 100;
        double age = Math.max(predictedZalsaren.getAge(), 25);
        double value;
        switch (measurementRequest.getParameter()) {
            case 1:
                // FVC, L
                value = 5.76 * heightM - 0.026 * age - 4.34;
                break;
            case 2:
                // FEV1, L
                value = 4.3 * heightM - 0.029 * age - 2.49;
                break;
            case 3:
                // VC, L
                value = 6.1 * heightM - 0.028 * age - 4.65;
                break;
            case 10:
                // FEF25-75 (MMEF), L/s
                value = 1.94 * heightM - 0.043 * age + 2.7;
                break;
            case 11:
                // PEF, L/s
                value = 6.14 * heightM - 0.043 * age + 0.15;
                break;
            default:
                value = 0;
                break;
        }
        measurementRequest.setValue(value);
    }
}
