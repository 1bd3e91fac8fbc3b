package app.device.command;

import com.zalsaren.spirobanksmartsdk.PredictedZalsaren;

import app.device.request.MeasurementRequest;

/**
 * One implementation per command code. handle may throw, and the dispatcher passes that exception
 * straight up.
 */
public interface CommandHandler {

    void handle(PredictedZalsaren predictedZalsaren, MeasurementRequest measurementRequest) throws Exception;
}
