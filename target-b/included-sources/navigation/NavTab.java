package navigation;

/**
 * One tab of the main screen's bottom navigation: the fragment class it shows.
 */
public class NavTab {

    private final String fragmentName;

    public NavTab(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    /**
     * Fully qualified class name of the tab's fragment.
     */
    public String getFragmentName() {
        return fragmentName;
    }
}
