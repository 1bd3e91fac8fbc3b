package app.device.command;

import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;

import app.device.request.MeasurementRequest;

/**
 * Equation code 2: predicted values for women from the ECCS/ERS 1993 reference equations (Quanjer).
 */
public class Command2Handler implements CommandHandler {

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
                value = 4.43 * heightM - 0.026 * age - 2.89;
                break;
            case 2:
                // FEV1, L
                value = 3.95 * heightM - 0.025 * age - 2.6;
                break;
            case 3:
                // VC, L
                value = 4.66 * heightM - 0.024 * age - 3.28;
                break;
            case 10:
                // FEF25-75 (MMEF), L/s
                value = 1.25 * heightM - 0.034 * age + 2.92;
                break;
            case 11:
                // PEF, L/s
                value = 5.5 * heightM - 0.03 * age - 1.11;
                break;
            default:
                value = 0;
                break;
        }
        measurementRequest.setValue(value);
    }
}
