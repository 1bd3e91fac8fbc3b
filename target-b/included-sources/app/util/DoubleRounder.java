package app.util;

/**
 * Helper class to round a Double value to a given number of decimal places
 */
public class DoubleRounder {

    private static DoubleRounder instance = new DoubleRounder();
    private DoubleRounder(){}
    /**
     * Gets instance of singleton
     * @return DoubleRounder
     */
    public static DoubleRounder getInstance(){
        return instance;
    }
    /**
     * Round a Double value
     * @param value Double value to round
     * @param places number of decimal places
     * @return Rounded Double value
     */
    public static double roundTo(double value, int places){
        // A negative number of places is rejected.
        if (places < 0) throw new IllegalArgumentException();
        // Scales by 10^places, rounds, then scales back: 1.2345 with places 2 gives 123.45, then
        // 123, then 1.23.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
