package oc;

/**
 * The activity hosting the task list; asked to refresh its tasks after a task screen returns.
 */
public interface TaskHost {

    void refreshTasks();
}
