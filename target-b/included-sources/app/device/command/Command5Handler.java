package app.device.command;

import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;

import app.device.request.MeasurementRequest;

/**
 * Equation code 5: no reference equations are known for it (the patient step gives codes 1 and 2).
 */
public class Command5Handler implements CommandHandler {

    /**
     * Always throws, so no predicted value is set for this code.
     */
    @Override
    public void handle(PredictedZalsaren predictedZalsaren, MeasurementRequest measurementRequest) throws Exception {
        throw new UnsupportedOperationException("No predicted-value equations for code 5");
    }
}
