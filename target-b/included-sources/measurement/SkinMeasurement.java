// Stand-in for the GpSkin SDK's SkinMeasurement (GPSkin Barrier device SDK, not served by Maven
// Central): one skin reading.
package measurement;

/** Stand-in: skin hydration (SCH), water loss (TEWL), temperature and humidity of one reading. */
public class SkinMeasurement {
    private final Double sch;
    private final Double tewl;
    private final Double temperature;
    private final Double humidity;

    public SkinMeasurement(Double sch, Double tewl, Double temperature, Double humidity) {
        this.sch = sch;
        this.tewl = tewl;
        this.temperature = temperature;
        this.humidity = humidity;
    }

    public Double getSch() {
        return sch;
    }

    public Double getTewl() {
        return tewl;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getHumidity() {
        return humidity;
    }
}
