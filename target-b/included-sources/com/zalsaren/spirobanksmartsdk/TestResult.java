package com.zalsaren.spirobanksmartsdk;

/**
 * The class TestResult encapsulates the results of a test.
 */
public class TestResult {
    /**
     * All fields are set only in the constructor, and no method here changes them.
     */
    private float percentPredicted;
    private int sequenceNumber;
    private int measuredValue;
    private int predictedValue;
    private int flags;
    private int secondValue;
    private int quality;

    /**
     * Constructor.
     * 
     * @param SequenceNumber
     *            The value in byte 7 and byte 8
     * @param MeasuredValue
     *            The value in byte 9 and byte 10
     * @param PredictedValue
     *            The value in byte 11 and byte 12
     * @param Flags
     *            The flags in byte 5 and byte 6
     * @param SecondValue
     *            The second value in byte 13 and byte 14
     * 
     * @param Quality
     *            The value in byte 15 and byte 16
     */
    protected TestResult(int SequenceNumber, int MeasuredValue, int PredictedValue, int Flags, int SecondValue, int Quality) {
        // PacketParser builds these from 0xd1 packets, each field holding 0 to 65535.
        this.sequenceNumber = SequenceNumber;
        this.measuredValue = MeasuredValue;
        this.predictedValue = PredictedValue;
        this.flags = Flags;
        this.secondValue = SecondValue;
        this.quality = Quality;
        // This is computed once, in float, so 300/400 gives 75.0 rather than integer 0. A
        // predicted value of 0 yields infinity or NaN instead of an exception.
        this.percentPredicted = 100 * ((float) MeasuredValue / (float) PredictedValue);
        return;
    }

    /**
     * Returns the quality value reported with this result.
     *
     * @return The quality value.
     */
    public int getQuality() {
        return this.quality;
    }

    /**
     * Returns the measured value as a percentage of the predicted value.
     *
     * @return The percentage, with integer part and fractional part. For
     *         example for 75.5% will be returned 75.5.
     */
    public float getPercentPredicted() {
        return this.percentPredicted;
    }

    /**
     * Returns the measured, primary value.
     *
     * @return The measured, primary value.
     */
    public int getMeasuredValue() {
        return measuredValue;
    }

    /**
     * Returns the measured, secondary value.
     *
     * @return The measured, secondary value.
     */
    public int getSecondValue() {
        return secondValue;
    }

    /**
     * Returns the predicted value.
     *
     * @return The predicted value.
     */
    public int getPredictedValue() {
        return predictedValue;
    }

    /**
     * Returns the sequence number of the test result.
     *
     * @return The sequence number.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Returns the 16-bit flag mask reported with this result.
     *
     * @return The flags encoded in a 16-bit mask.
     *
     */
    public int getFlags() {
        // When built by the parser this is 0 to 65535, and classifyResult tests its individual
        // bits.
        return flags;
    }
}
