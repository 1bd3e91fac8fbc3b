package history;

/**
 * The site's appointment history as fetched with the site info; the appointments themselves are
 * stored by AppointmentCallback.
 */
public class SiteHistory {
}
