package app.ui.adapter;

/**
 * Receives the list index of a tapped language, or of the saved one when its row is bound.
 */
public interface LanguageSelectListener {
    void onLanguageSelected(int position);
}
