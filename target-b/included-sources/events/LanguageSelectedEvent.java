package events;

import model.RequestInfo;

/**
 * EventBus event posted when a language is picked from the language list, with its list position.
 */
public class LanguageSelectedEvent {

    private final RequestInfo language;
    private final int position;

    public LanguageSelectedEvent(RequestInfo language, int position) {
        this.language = language;
        this.position = position;
    }

    public RequestInfo getLanguage() {
        return language;
    }

    public int getPosition() {
        return position;
    }
}
