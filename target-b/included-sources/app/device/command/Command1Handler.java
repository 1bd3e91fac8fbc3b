package app.device.command;

import java.util.Map;

/**
 * Equation code 1: predicted values for men from the ECCS/ERS 1993 reference equations (Quanjer).
 */
public class Command1Handler extends ReferenceEquationsHandler {

    public Command1Handler() {
        super(Map.of(
                1, new double[] {5.76, -0.026, -4.34}, // FVC, L
                2, new double[] {4.3, -0.029, -2.49}, // FEV1, L
                3, new double[] {6.1, -0.028, -4.65}, // VC, L
                10, new double[] {1.94, -0.043, 2.7}, // FEF25-75 (MMEF), L/s
                11, new double[] {6.14, -0.043, 0.15})); // PEF, L/s
    }
}
