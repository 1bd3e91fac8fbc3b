package app.device.command;

import java.util.Map;

/**
 * Equation code 2: predicted values for women from the ECCS/ERS 1993 reference equations (Quanjer).
 */
public class Command2Handler extends ReferenceEquationsHandler {

    public Command2Handler() {
        super(Map.of(
                1, new double[] {4.43, -0.026, -2.89}, // FVC, L
                2, new double[] {3.95, -0.025, -2.6}, // FEV1, L
                3, new double[] {4.66, -0.024, -3.28}, // VC, L
                10, new double[] {1.25, -0.034, 2.92}, // FEF25-75 (MMEF), L/s
                11, new double[] {5.5, -0.03, -1.11})); // PEF, L/s
    }
}
