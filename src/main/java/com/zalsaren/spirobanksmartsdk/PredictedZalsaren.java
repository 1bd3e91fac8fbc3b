package com.zalsaren.spirobanksmartsdk;

import android.util.Log;

import app.device.command.CommandDispatcher;

import app.device.request.MeasurementRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The class PredictedZalsaren is the class used to give the predicted value and determine if
 * the zalsaren is acceptable or not.
 */
public class PredictedZalsaren  {

	/*---------------------------------------------
	 * Fields
	 *---------------------------------------------*/

	private double height;
	private double weight;
	private int ethnicity;
	private int equationCode;
	private Date birthDate;
	private double age;
	public int correctionPercent;
	private float predictedAreaPefFev1;
	private float predictedAreaFvc;
	private float smallAirwayLimit;
	private float flowSoFarC;
	/**
	 * Despite its name, updateFev1Percent adds ticks/scaleFactor to this, so it sums elapsed time.
	 */
	private float volumeSoFarM;
	private float volumeSoFarB;
	private float previousFlow;
	/**
	 * Baseline for classifyFlowSample. It starts at 0 and changes only when a sample is classified
	 * as 4 and differs enough from it.
	 */
	private int lastSampleValue;
	private int lastSampleFlow;
	private int flagValue1 = 1;
	private int flagValue2 = 2;
	private int flagValue4 = 4;
	private int flagValue8 = 8;
	private int flagValue16 = 16;
	private int flagValue32 = 32;
	private int flagValue64 = 64;
	private int flagValue128 = 128;
	private int flagValue256 = 256;
	private int flagValue512 = 512;
	private int flagValue1024 = 1024;
	private int flagValue2048 = 2048;
	private int flagValue16384 = 16384;
	private int flagValue32768 = 32768;
	private	double predictedFvc;
	private	double predictedFev1;
	private	double predictedPef;
	private double predictedFef;
	private double predictedFev6;
	private double predictedVolume;
	/**
	 * Tick counts are divided by this before they are used as time.
	 */
	private float scaleFactor = (float)10;

	/** Constructor.
	 */
	public PredictedZalsaren(Date BirthDate, float Height, float Weight, int Ethnicity, int IntEquationCode) {
		// Age is measured against the clock at construction and is not refreshed later.
		Date currDate = Calendar.getInstance().getTime();
		age = (double) yearsBetween(BirthDate, currDate);
		height = (double) Height;
		weight = (double) Weight;
		ethnicity = Ethnicity;
		birthDate = BirthDate;
		// Equation code 23 is looked up as 18.
		if (IntEquationCode == 23) {
			equationCode = 18;
		} else {
			equationCode = IntEquationCode;
		}

		// One request is reused for all six lookups, and the parameter selects the value: 1 FVC, 2
		// FEV1, 11 PEF, 10 FEF, 5 FEV6, 3 volume. A failed dispatch stops construction with an
		// IllegalStateException.
		MeasurementRequest request = new MeasurementRequest();

		// get the predicted data
		request.setParameter(1);
		try {
			CommandDispatcher.dispatch(equationCode, this, request);
		} catch (Exception e) {
			throw new IllegalStateException("Predicted value lookup failed", e);
		}
		predictedFvc = request.getValue();

		request.setParameter(2);
		try {
			CommandDispatcher.dispatch(equationCode, this, request);
		} catch (Exception e) {
			throw new IllegalStateException("Predicted value lookup failed", e);
		}
		predictedFev1 = request.getValue();

		request.setParameter(11);
		try {
			CommandDispatcher.dispatch(equationCode, this, request);
		} catch (Exception e) {
			throw new IllegalStateException("Predicted value lookup failed", e);
		}
		predictedPef = request.getValue();

		request.setParameter(10);
		try {
			CommandDispatcher.dispatch(equationCode, this, request);
		} catch (Exception e) {
			throw new IllegalStateException("Predicted value lookup failed", e);
		}
		predictedFef = request.getValue();

		request.setParameter(5);
		try {
			CommandDispatcher.dispatch(equationCode, this, request);
		} catch (Exception e) {
			throw new IllegalStateException("Predicted value lookup failed", e);
		}
		predictedFev6 = request.getValue();

		request.setParameter(3);
		try {
			CommandDispatcher.dispatch(equationCode, this, request);
		} catch (Exception e) {
			throw new IllegalStateException("Predicted value lookup failed", e);
		}
		predictedVolume = request.getValue();
		// This must follow all six lookups. Values are scaled by 100 and truncated to int, so
		// 3.456 becomes 345.
		predictedAreaPefFev1 = this.computePefFev1Area((int)(100 * predictedVolume), (int)(100 * predictedFev1), (int)(100 * predictedFvc));
		predictedAreaFvc = this.computeFvcArea ((int)(100 * predictedVolume), (int)(100 * predictedFvc));
		// This equals predictedVolume * 0.06, so 5.0 gives 0.3.
		smallAirwayLimit = (float)(predictedVolume * .12)/2;

		return;
	}

	/** Method used to determine years between 2 dates
	 *
	 * @param Date1 Date A
	 * @param Date2 Date B
	 * @return Years difference between the two dates
	 */
	private float yearsBetween(Date Date1, Date Date2) {
		// Returns whole years plus the fraction of the year since the last anniversary of Date1,
		// as seen from Date2.
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(Date1);
		int year1 = calendar.get(Calendar.YEAR);
		int month1 = calendar.get(Calendar.MONTH);
		int day1 = calendar.get(Calendar.DATE);

		calendar.setTime(Date2);
		int year2 = calendar.get(Calendar.YEAR);
		int month2 = calendar.get(Calendar.MONTH);
		int day2 = calendar.get(Calendar.DATE);

		// Determine years
		double ageInYears = year2 - year1;
		int anniversaryYear = year2;

		// Anniversary not yet reached in the year of Date2
		if (month1 > month2) {
			ageInYears -= 1;
			anniversaryYear -= 1;
		} else if (month1 == month2 && day1 > day2) {
			ageInYears -= 1;
			anniversaryYear -= 1;
		}

		// Determine leap year
		boolean isLeap = false;
		// Gregorian rule for year2: divisible by 4 and not by 100, or divisible by 400.
		if (!(((year2 % 4) == 0) && !((year2 % 100) == 0) || ((year2 % 400) == 0))) {
			isLeap = false;
		} else {
			isLeap = true;
		}
		double daysPerYear = 365;
		// Calendar months are 0-based, so 366 days apply only when Date2 falls after February.
		if (isLeap && (month2 > 1)) {
			daysPerYear = 366;
		} else {
			daysPerYear = 365;
		}

		DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		// The year is written as a decimal; parsing stops before the fraction
		String dateString = (month1 + 1) + "-" + (day1) + "-" + ((double) anniversaryYear);
		Date date0;
		try {
			date0 = dateFormat.parse(dateString);
		} catch (ParseException e) {
			// Falling back to Date2 makes the fraction 0, which leaves whole years only.
			e.printStackTrace();
			date0 = Date2;
		}
		long ad1 = Date2.getTime();
		long ad2 = date0.getTime();

		// Whole days since the last anniversary, as a fraction of a year
		long DifferenceMilli = (ad1 - ad2);
		// The int product 86,400,000 fits. Integer division drops partial days; 45 days in a
		// 365-day year adds about 0.123.
		double DifferenceDays = DifferenceMilli / (1000 * 60 * 60 * 24) / daysPerYear;

		ageInYears = ageInYears + DifferenceDays;

		return (float)ageInYears;
	}

	/** Method used to compute the adjusted percent predicted
	 *
	 * @param flow Current Flow
	 * @param sampleTicks Ticks since last flow
	 * @return percent predicted
	 */
	private float computePercentFromVolume(double flow, int sampleTicks) {
		// Adds flow * ticks / 10 to the running sum and returns it as a percent of
		// predictedAreaPefFev1. A zero area gives a float infinity or NaN, not an exception.
		flowSoFarC = (float)(flowSoFarC + ((flow * sampleTicks)/scaleFactor));
		return (flowSoFarC * 100)/predictedAreaPefFev1;
	}

	/**
	 * Resets the accumulators used to compute percent predicted.
	 */
	private void resetAccumulators() {
		// If all three sums are already zero, previousFlow is left unchanged.
		if (volumeSoFarB != 0 || volumeSoFarM != 0 || flowSoFarC != 0) {
			flowSoFarC = 0;
			volumeSoFarM = 0;
			volumeSoFarB = 0;
			previousFlow = 0;
		}
	}

	/** Method to update the adjusted percent predicted
	 *
	 * @param currFlow Current Flow
	 * @param ticks Ticks since last flow
	 * @param newTest boolean indicating whether a new test was started
	 * @return adjusted percent predicted on the basis of testType
	 */
	public float updatePercentPredicted(float currFlow, int ticks, boolean newTest) {
		// Returns 0 when there is no current test type, before any reset, so newTest has no effect
		// then.
		Device.TestType currTest = DeviceManager.getCurrentTestType();
		if (currTest == null) {
			return 0;
		}
		if (newTest) {
			resetAccumulators();
		}
		float
			averageFlow = (previousFlow+currFlow)/2,
			displayFlow;
		previousFlow = currFlow;
		// Trapezoid step: previous flow 2, current 4 and ticks 5 add 3 * 0.5 = 1.5.
		volumeSoFarB += averageFlow * ((float)ticks/scaleFactor);
		// The clamped value is written back to the public field.
		correctionPercent = clampCorrection(correctionPercent);
		switch (DeviceManager.getCurrentTestType()) {
			case PefFev1:
				// correctionPercent scales the predicted area. A value of 150 makes the target 1.5
				// times larger, so the shown percent drops.
				displayFlow = volumeSoFarB*100/(predictedAreaPefFev1*correctionPercent/100);
				break;
			case Fvc:
				displayFlow = volumeSoFarB*100/(predictedAreaFvc*correctionPercent/100);
				break;
			// Test types other than PefFev1 and Fvc always show 0.
			default:
				displayFlow = 0;
				break;
		}
		return displayFlow;
	}

	/** Method to update the percent predicted FEV1
	 *
	 * @param currFlow Current Flow
	 * @param ticks Ticks since last flow
	 * @param newTest boolean indicating whether a new test was started
	 * @return percent predicted FEV1, at most 100
	 */
	public float updateFev1Percent(float currFlow, int ticks, boolean newTest) {
		// Models predicted volume over time. It rises linearly up to the small-airway point, then
		// falls toward zero as the time sum nears predictedFvc*100. The result is capped at 100.
		double predictedVolAtTimeT = 0;
		if (newTest) {
			resetAccumulators();
		}
		// ticks/scaleFactor is float division, so no ticks are lost to truncation.
		volumeSoFarM += ticks/scaleFactor;
		int timeAtSmallAirwayScaled = (int)(smallAirwayLimit*100);
		// For smallAirwayLimit 0.3 the point is 30. At time 15 with predictedVolume 5 the value is
		// 15 * (500 / 30) = 250. When the point is 0 this branch cannot be taken, so it never
		// divides by zero.
		if (volumeSoFarM > 0 && volumeSoFarM <= timeAtSmallAirwayScaled) {
			predictedVolAtTimeT = volumeSoFarM*((predictedVolume * 100)/timeAtSmallAirwayScaled);
		} else if (volumeSoFarM > timeAtSmallAirwayScaled && timeAtSmallAirwayScaled <= (predictedFev1 * 100)) {
			predictedVolAtTimeT = ((predictedVolume * 100) * ((predictedFvc*100 - volumeSoFarM) / (predictedFvc*100 - timeAtSmallAirwayScaled)));
		}
		// Past predictedFvc*100 the second formula can turn negative; it is clamped to 0.
		if (predictedVolAtTimeT < 0) {
			predictedVolAtTimeT = 0;
		}
		float percentPredictedFev1 = computePercentFromVolume(predictedVolAtTimeT, ticks);
		if(percentPredictedFev1 > 100) {
			percentPredictedFev1 = 100;
		}
		return percentPredictedFev1;
	}

	/** Method to get the patient age
	 *
	 * @return Age
	 */
	public double getAge() {
		return age;
	}

	/** Method to get the equation code
	 *
	 * @return equationCode
	 */
	public int getEquationCode() {
		return equationCode;
	}

	/** Method to get the ethnicity
	 *
	 * @return ethnicity
	 */
	public int getEthnicity() {
		return ethnicity;
	}

	/** Method to get the patient height
	 *
	 * @return height
	 */
	public double getHeight() {
		return height;
	}

	/** Method to get the patient weight
	 *
	 * @return weight
	 */
	public double getWeight() {
		return weight;
	}

	/** Method to compute the area under FVC curve
	 *
	 * @param predictedVolume Predicted volume value
	 * @param predictedFvc Predicted FVC value
	 * @return area under Fvc
	 */
	float computeFvcArea (int predictedVolume, int predictedFvc) {
		// The integer multiply and divide happen before conversion, so halves are lost: 345 * 401
		// / 2 gives 69172, not 69172.5.
		float predictedAreaFvc = (predictedVolume * predictedFvc)/2;
		Log.d("PredictedAreaFvc", Float.toString(predictedAreaFvc));
		return predictedAreaFvc;
	}

	/** Method to compute the area under PEF/FEV1 curve
	 *
	 * @param predictedVolume Predicted volume value
	 * @param predictedFev1 Predicted FEV1 value
	 * @param predictedFvc Predicted FVC value
	 * @return area under PEF/FEV1
	 */
	float computePefFev1Area (int predictedVolume, int predictedFev1, int predictedFvc) {
		// Uses float arithmetic: 500, 300 and 400 give 500 * 300 * (1 - 0.75 / 2) = 93750. A zero
		// FVC gives a float infinity, not an exception.
		float predictedAreaPefFev1 = (predictedVolume * predictedFev1 *((float)(1 - ((float)predictedFev1 /(float)predictedFvc)/2)));
		Log.d("PredictedAreaPefFev1", Float.toString(predictedAreaPefFev1));
		return predictedAreaPefFev1;
	}

	/** Method to determine if a test passed the criteria for start of test
	 *
	 * @param test test result object
	 * @return integer code corresponding to the type of start of test fault
	 */
	public int classifyResult(TestResult test) {
		// The first matching check decides the code. 0: the age bit is clear (128 above age 6,
		// else 512). 1: bit 64 is clear. 2: bit 16384 is clear, or the second age bit (16 at age
		// 10 or more, else 32768) and bit 2048 are both clear. 3: that age bit and bit 1024 are
		// both clear. 5: bit 256 is clear. 6: bit 32 is clear. 4: none of these.
		int meetsAtsCriteria = 1;
		int testFlag = test.getFlags();
		// Age is fractional, so "above 6" starts right after the sixth birthday.
		if (age > 6) {
			if ((testFlag & flagValue128) == 0) {
				meetsAtsCriteria = 0;
				return meetsAtsCriteria;
			}
		} else {
			if ((testFlag & flagValue512) == 0) {
				meetsAtsCriteria = 0;
				return meetsAtsCriteria;
			}
		}
		if ((testFlag & flagValue64) == 0) {
			meetsAtsCriteria = 1;
			return meetsAtsCriteria;
		} else if ((testFlag & flagValue16384) == 0) {
			meetsAtsCriteria = 2;
			return meetsAtsCriteria;
		} else {
			if (age >= 10) {
				if (((testFlag & flagValue16) == 0) && ((testFlag & flagValue2048) == 0)) {
					meetsAtsCriteria = 2;
					return meetsAtsCriteria;
				}
			} else {
				if (((testFlag & flagValue32768) == 0) && ((testFlag & flagValue2048) == 0)) { meetsAtsCriteria = 2;
					return meetsAtsCriteria;
				}
			}
		}
		if ((testFlag & flagValue16384) == 0) {
			meetsAtsCriteria = 3;
			return meetsAtsCriteria;
		} else {
			if (age >= 10) {
				if (((testFlag & flagValue16) == 0) && ((testFlag & flagValue1024) == 0)) {
					meetsAtsCriteria = 3;
					return meetsAtsCriteria;
				}
			} else {
				if (((testFlag & flagValue32768) == 0) && ((testFlag & flagValue1024) == 0)) {
					meetsAtsCriteria = 3;
					return meetsAtsCriteria;
				}
			}
		}
		if ((testFlag & flagValue256) == 0) {
			meetsAtsCriteria = 5;
			return meetsAtsCriteria;
		} else {
			if((testFlag & flagValue32) == 0) {
				meetsAtsCriteria = 6;
			} else {
				meetsAtsCriteria = 4;
			}
		}
		return meetsAtsCriteria;
	}

	/** Method to determine if a flow sample meets the criteria for start of test
	 *
	 * @param flowSample sample object
	 * @return integer code corresponding to the type of start of test fault
	 */
	public int classifyFlowSample(FlowSample flowSample) {
		// The first match decides the code: 0 for a late peak, 1 when timeSinceBlow exceeds 160, 5
		// when it is under 30, 6 when flag bit 32 is clear, and 4 otherwise.
		int meetsAtsCriteria = 1;
		int flowFlow = flowSample.getFlags();
		int value = flowSample.getValue();
		int flow = flowSample.getFlow();
		int timeToPEF = flowSample.getTimeToPef();
		int timeSinceBlow = flowSample.getTimeSinceBlow();
		int minimumVolume = 100;
		int startOfTestErrorValue = 60;
		int diffVal;
		int diffFlow;
		if (age > 6) {
			minimumVolume = 150;
		} else {
			minimumVolume = 100;
		}
		diffFlow = lastSampleFlow - flow;
		diffVal = lastSampleValue - value;
		diffFlow = (diffFlow < 0) ? (-1 * diffFlow) : diffFlow;
		diffVal  = (diffVal < 0) ? (-1 * diffVal) : diffVal;
		// Above age 6, a late peak needs timeToPEF of at least 150 and at least flow * 0.6, so
		// flow 3000 requires 1800. Up to age 6 it must exceed 80 and flow * 1.5.
		if ((age > 6 && (timeToPEF >= 150 && timeToPEF >= (flow * 10) * .06)) || (age <= 6 && timeToPEF > 80 && timeToPEF > (flow * 10) * .15)) {
			meetsAtsCriteria = 0;
		} else if (timeSinceBlow > 160) {
			meetsAtsCriteria = 1;
		} else if (timeSinceBlow < 30) {
			meetsAtsCriteria = 5;
		} else if ((flowFlow & flagValue32) == 0) {
			meetsAtsCriteria = 6;
		} else {
			meetsAtsCriteria = 4;
			// The baseline moves only when the flow changed by at least minimumVolume (150 above
			// age 6, else 100) or the value changed by at least 60.
			if (lastSampleValue == -1 || diffFlow >= minimumVolume || diffVal >= startOfTestErrorValue) {
				lastSampleValue = value;
				lastSampleFlow = flow;
			}
		}
		return meetsAtsCriteria;
	}

	/**
	 * Zero or negative becomes 100, and values above 200 become 200. Values from 1 to 200 pass
	 * unchanged.
	 */
	int clampCorrection(int cor) {
		if (cor <= 0) {
			cor = 100;
		} else if (cor > 200) {
			cor = 200;
		}
		return cor;
	}
}
