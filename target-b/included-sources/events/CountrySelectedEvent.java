package events;

import model.ConnectionInfo;

/**
 * EventBus event posted when a country is picked from the country list, with its list position.
 */
public class CountrySelectedEvent {

    private final ConnectionInfo country;
    private final int position;

    public CountrySelectedEvent(ConnectionInfo country, int position) {
        this.country = country;
        this.position = position;
    }

    public ConnectionInfo getCountry() {
        return country;
    }

    public int getPosition() {
        return position;
    }
}
