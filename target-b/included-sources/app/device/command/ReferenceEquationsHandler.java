package app.device.command;

import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;

import app.device.request.MeasurementRequest;

import java.util.Map;

/**
 * Predicted values from linear reference equations: for each parameter code, a factor for the
 * height in metres, one for the age, and a constant.
 */
abstract class ReferenceEquationsHandler implements CommandHandler {
    private final Map<Integer, double[]> equations;

    ReferenceEquationsHandler(Map<Integer, double[]> equations) {
        this.equations = equations;
    }

    /**
     * Height is given in cm and used in metres; an age from 18 to 25 is counted as 25, as these
     * equations prescribe. A parameter they do not cover (5, FEV6) gets 0.
     */
    @Override
    public void handle(PredictedZalsaren predictedZalsaren, MeasurementRequest measurementRequest) throws Exception {
        double heightM = predictedZalsaren.getHeight() / 100;
        double age = Math.max(predictedZalsaren.getAge(), 25);
        double[] equation = equations.get(measurementRequest.getParameter());
        measurementRequest.setValue(equation == null ? 0 : equation[0] * heightM + equation[1] * age + equation[2]);
    }
}
