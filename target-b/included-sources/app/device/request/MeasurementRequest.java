package app.device.request;

/**
 * One predicted-value lookup for the spirometer: the parameter asked for (1 FVC, 2 FEV1, 3 volume,
 * 5 FEV6, 10 FEF, 11 PEF) and the value the equation handler gives for it.
 */
public class MeasurementRequest {

    private int parameter;
    private double value;

    public void setParameter(int parameter) {
        this.parameter = parameter;
    }

    public int getParameter() {
        return parameter;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * 0 until a handler has set a value.
     */
    public double getValue() {
        return value;
    }
}
