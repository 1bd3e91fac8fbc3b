package od;

/**
 * Presenter of the dashboard screen; holds the view it was attached to.
 */
public class DashboardPresenter {

    private DashboardView view;

    public void attachView(DashboardView view) {
        this.view = view;
    }
}
