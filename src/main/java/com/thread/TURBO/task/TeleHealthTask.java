/*
 * Builds its steps only as the flow reaches them. getStepAfterStep picks the next step from the
 * current step's identifier and the answers saved in the TaskResult, and getStepBeforeStep returns
 * steps already made on the way in. All steps live in one map by identifier: plain layout steps
 * are reused, and the rest are rebuilt and replace earlier entries. The appointment type, the
 * existing appointment's id and the task model's visit kinds steer the branches. hasSlots and
 * withSlot both read the telehealth slots held by the resource manager, and getSelectedVisitType
 * writes its default choice back into the task model.
 */
package com.thread.TURBO.task;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.telehealth.AppointmentDoneStep;
import com.thread.TURBO.ui.layout.telehealth.CallVisitConfirmAppointmentStep;
import com.thread.TURBO.ui.layout.telehealth.CallVisitEnterPhoneNumberStep;
import com.thread.TURBO.ui.layout.telehealth.ConfirmAppointmentStep;
import com.thread.TURBO.ui.layout.telehealth.HomeVisitConfirmAppointmentStep;
import com.thread.TURBO.ui.layout.telehealth.HomeVisitEnterAddressStep;
import com.thread.TURBO.ui.layout.telehealth.InPersonAppointmentDoneStep;
import com.thread.TURBO.ui.layout.telehealth.InPersonConfirmAppointmentStep;
import com.thread.TURBO.ui.layout.telehealth.LoadingStep;
import com.thread.TURBO.ui.layout.telehealth.SelectSlotStep;
import com.thread.TURBO.ui.layout.telehealth.SelectSlotStepLayout;
import com.thread.TURBO.ui.layout.telehealth.NoAppointmentStepLayout;
import com.thread.TURBO.ui.layout.telehealth.UnscheduledCallStepLayout;
import com.thread.TURBO.ui.layout.telehealth.ViewLocationStepLayout;
import com.thread.TURBO.ui.layout.telehealth.VisitSelectionStepLayout;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

import java.util.HashMap;
import java.util.List;

/**
 * A telehealth or site visit flow for one scheduled task. What it opens for (booking, rebooking,
 * unplanned call, address or phone change, site location) picks the first screen; a booking
 * offers the visit kinds the task allows, loads the free slots, takes the day and the time, then
 * the visit kind's details and confirmation before the done screen.
 */
public class TeleHealthTask extends Task {

    /**
     * getStepAfterStep and getStepBeforeStep switch on these identifiers, so each must stay unique
     * and must match what the step constructors receive.
     */
    private static final String VISIT_SELECTION = "VisitSelectionStep";
    private static final String LOADING = "LoadingStep";
    private static final String SELECT_DAY = "SelectDay";
    private static final String SELECT_TIME = "SelectTime";
    private static final String NO_APPOINTMENT = "NoAppointmentStep";
    private static final String UNSCHEDULED_CALL = "UnscheduledCallStep";
    private static final String VIEW_LOCATION = "ViewLocationStep";
    private static final String CONFIRM = "ConfirmAppointmentStep";
    private static final String IN_PERSON_CONFIRM = "InPersonConfirmAppointmentStep";
    private static final String HOME_VISIT_ADDRESS = "HomeVisitEnterAddressStep";
    private static final String HOME_VISIT_CONFIRM = "HomeVisitConfirmAppointmentStep";
    private static final String CALL_VISIT_NUMBER = "CallVisitEnterPhoneNumberStep";
    private static final String CALL_VISIT_CONFIRM = "CallVisitConfirmAppointmentStep";
    private static final String APPOINTMENT_DONE = "AppointmentDoneStep";
    private static final String IN_PERSON_DONE = "InPersonAppointmentDoneStep";

    /**
     * Visit kind names as they appear in the task model's visitTypes. A picked value that matches
     * none of them takes the telehealth branch of getBookingStep.
     */
    private static final String TELEHEALTH = "Telehealth";
    private static final String IN_PERSON = "In-person";
    private static final String HOME_VISIT = "Homevisit";
    private static final String PHONE_CALL = "Phonecall";

    /**
     * Null after the two-argument constructor until setTaskSchedule is called.
     */
    private TaskSchedule taskSchedule;
    private TeleHealthAppointmentType appointmentType;
    /**
     * Null for a plain new booking; getAppointmentId then gives null.
     */
    private TeleHealthAppointmentStatusResponse appointmentStatus;
    private TeleHealthTaskModel taskModel;

    /**
     * The latest step made under each identifier; back navigation and the confirmations read
     * earlier steps from here.
     */
    private final HashMap<String, Step> steps = new HashMap<>();

    /**
     * A booking of the task; its schedule is given later with setTaskSchedule.
     */
    public TeleHealthTask(String taskId, TeleHealthTaskModel taskModel) {
        // Has no appointment status, so every step made in this flow carries a null appointment
        // id.
        super(taskId);
        this.appointmentType = TeleHealthAppointmentType.NEW_APPOINTMENT;
        this.taskModel = taskModel;
    }

    public TeleHealthTask(TaskSchedule taskSchedule, TeleHealthAppointmentType appointmentType,
                          TeleHealthAppointmentStatusResponse appointmentStatus) {
        this(taskSchedule, appointmentType, appointmentStatus, null);
    }

    public TeleHealthTask(TaskSchedule taskSchedule, TeleHealthAppointmentType appointmentType,
                          TeleHealthAppointmentStatusResponse appointmentStatus, TeleHealthTaskModel taskModel) {
        // taskSchedule must not be null, because its taskId becomes this task's identifier.
        super(taskSchedule.taskId);
        this.taskSchedule = taskSchedule;
        this.appointmentType = appointmentType;
        this.appointmentStatus = appointmentStatus;
        this.taskModel = taskModel;
    }

    public TaskSchedule getTaskSchedule() {
        return taskSchedule;
    }

    public void setTaskSchedule(TaskSchedule taskSchedule) {
        this.taskSchedule = taskSchedule;
    }

    public TeleHealthAppointmentType getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(TeleHealthAppointmentType appointmentType) {
        this.appointmentType = appointmentType;
    }

    public TeleHealthAppointmentStatusResponse getAppointmentStatus() {
        return appointmentStatus;
    }

    /**
     * The visit kinds the task offers and the one picked.
     */
    public TeleHealthTaskModel getVisitOptions() {
        return taskModel;
    }

    private Step plainStep(String identifier, Class layoutClass) {
        Step step = steps.get(identifier);
        if (step == null) {
            step = new Step(identifier);
            step.setStepLayoutClass(layoutClass);
            steps.put(identifier, step);
        }
        return step;
    }

    private <T extends Step> T remember(T step) {
        steps.put(step.getIdentifier(), step);
        return step;
    }

    private String getAppointmentId() {
        return appointmentStatus != null ? appointmentStatus.appointmentId : null;
    }

    /**
     * The visit kind picked; with only one kind offered, that kind is taken without asking.
     */
    private String getSelectedVisitType() {
        // Without a task model the flow is always telehealth.
        if (taskModel == null) {
            return TELEHEALTH;
        }
        // Example: visitTypes ["Homevisit"] with nothing picked stores "Homevisit".
        // ["Telehealth","In-person"] with nothing picked stores "Telehealth". The value is written
        // into the model, so later calls, and anything else holding the model, see it.
        if (taskModel.getSelectedVisitType() == null) {
            List<String> visitTypes = taskModel.getVisitTypes();
            taskModel.setSelectedVisitType(visitTypes != null && visitTypes.size() == 1 ? visitTypes.get(0) : TELEHEALTH);
        }
        return taskModel.getSelectedVisitType();
    }

    private boolean offersSeveralVisitTypes() {
        // Decides whether visit selection opens the booking and whether back from loading returns
        // to it.
        return taskModel != null && taskModel.getVisitTypes() != null && taskModel.getVisitTypes().size() > 1;
    }

    private static boolean hasSlots() {
        // True when either the regular or the extended date list has an entry; null slots count as
        // none.
        TeleHealthAvailableSlots slots = MainApp.appComponents.getResourceManager().getTelehealthSlots();
        return slots != null && ((slots.availiableDates != null && !slots.availiableDates.isEmpty())
                || (slots.extendedDates != null && !slots.extendedDates.isEmpty()));
    }

    private Step getHomeVisitAddressStep(long selectedTimeSlot) {
        // Made anew each time. The appointment type and id tell the address screen whether this is
        // a booking, a rebooking or an update.
        HomeVisitEnterAddressStep step = new HomeVisitEnterAddressStep(HOME_VISIT_ADDRESS);
        step.setAppointmentType(appointmentType);
        step.setAppointmentId(getAppointmentId());
        step.setVisitType(HOME_VISIT);
        step.setSelectedTimeSlot(selectedTimeSlot);
        return remember(step);
    }

    private Step getCallVisitNumberStep(long selectedTimeSlot) {
        CallVisitEnterPhoneNumberStep step = new CallVisitEnterPhoneNumberStep(CALL_VISIT_NUMBER);
        step.setAppointmentType(appointmentType);
        step.setAppointmentId(getAppointmentId());
        step.setVisitType(PHONE_CALL);
        step.setSelectedTimeSlot(selectedTimeSlot);
        return remember(step);
    }

    /** The chosen slot (1-based day and time positions) on a confirmation of a visit at a time. */
    private static <T extends ConfirmAppointmentStep> T withSlot(T step, int dayPosition, int timePosition) {
        // Needs the slots loaded; the booking reaches here only after hasSlots found dates at the
        // loading step.
        TeleHealthAvailableSlots slots = MainApp.appComponents.getResourceManager().getTelehealthSlots();
        // Example: dayPosition 2 and timePosition 3 take the second day of
        // SelectSlotStepLayout.days(slots) and that day's third slot.
        TeleHealthAvailableSlots.AvailiableDates day = SelectSlotStepLayout.days(slots).get(dayPosition - 1);
        TeleHealthAvailableSlots.AvailableSlotTimes slot = day.slots.get(timePosition - 1);
        // The date and times are stored as strings made from the slot values, and the start time
        // is also kept as a number for the home and phone branches.
        step.setAppointmentDate("" + slot.slotDate);
        step.setStartTime("" + slot.slotStartTime);
        step.setEndTime("" + slot.slotEndTime);
        step.setStartTimeMillis(slot.slotStartTime);
        step.setPiId(day.piId);
        step.setPiAvailabilityId(slot.availabilityId);
        step.setPiAvailabilitySlot(slot.appointmentSlotId);
        // a day after the visit's window is booked outside its completion window
        step.setScheduleId(slots.availiableDates == null || dayPosition > slots.availiableDates.size());
        return step;
    }

    /**
     * The first screen of a booking of the picked visit kind, once its day and time are chosen.
     */
    private Step getBookingStep(int dayPosition, int timePosition) {
        // Home visits and phone calls first ask for an address or a number and carry only the
        // slot's start time. In-person and telehealth go straight to a confirmation that holds the
        // full slot.
        switch (getSelectedVisitType()) {
            case IN_PERSON: {
                InPersonConfirmAppointmentStep step = withSlot(new InPersonConfirmAppointmentStep(IN_PERSON_CONFIRM), dayPosition, timePosition);
                step.setAppointmentType(appointmentType);
                step.setAppointmentId(getAppointmentId());
                step.setVisitType(IN_PERSON);
                return remember(step);
            }
            case HOME_VISIT:
                // The ConfirmAppointmentStep made here is used only to read the start time and is
                // not stored.
                return getHomeVisitAddressStep(withSlot(new ConfirmAppointmentStep(CONFIRM), dayPosition, timePosition).getStartTimeMillis());
            case PHONE_CALL:
                return getCallVisitNumberStep(withSlot(new ConfirmAppointmentStep(CONFIRM), dayPosition, timePosition).getStartTimeMillis());
            default: {
                ConfirmAppointmentStep step = withSlot(new ConfirmAppointmentStep(CONFIRM), dayPosition, timePosition);
                step.setAppointmentType(appointmentType);
                step.setAppointmentId(getAppointmentId());
                step.setVisitType(TELEHEALTH);
                return remember(step);
            }
        }
    }

    private Step getAppointmentDoneStep() {
        // Tagged with this task's identifier; the telehealth, home visit and phone call
        // confirmations all lead here.
        AppointmentDoneStep step = new AppointmentDoneStep(APPOINTMENT_DONE);
        step.setTaskId(getIdentifier());
        return remember(step);
    }

    private static Object savedValue(Step step, TaskResult result, String key) {
        // Null when there is no result, the step has no result yet, or the key is absent.
        StepResult stepResult = result != null ? result.getStepResult(step.getIdentifier()) : null;
        return stepResult != null ? stepResult.getResultForIdentifier(key) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step asks for the first screen, chosen by what the flow was opened for.
        if (step == null) {
            switch (appointmentType) {
                case UNPLANNED_APPOINTMENT:
                    return plainStep(UNSCHEDULED_CALL, UnscheduledCallStepLayout.class);
                case VIEW_LOCATION_INPERSON:
                    return plainStep(VIEW_LOCATION, ViewLocationStepLayout.class);
                case UPDATE_HOME_VISIT:
                    // -1: the address changes without a new visit time.
                    return getHomeVisitAddressStep(-1L);
                case UPDATE_PHONE_CALL:
                    // As with the home visit update, -1 means the number changes without a new
                    // visit time.
                    return getCallVisitNumberStep(-1L);
                default:
                    // Any other type, including a new booking, opens with visit selection only
                    // when more than one kind is offered.
                    return offersSeveralVisitTypes() ? plainStep(VISIT_SELECTION, VisitSelectionStepLayout.class)
                            : remember(new LoadingStep(LOADING));
            }
        }
        switch (step.getIdentifier()) {
            case VISIT_SELECTION:
                return remember(new LoadingStep(LOADING));
            case LOADING:
                // With no dates at all, the no-appointment screen is shown and the flow ends after
                // it. The day screen is made with position 0, and the time screen below receives
                // the chosen day.
                return hasSlots() ? remember(new SelectSlotStep(SELECT_DAY, 0)) : plainStep(NO_APPOINTMENT, NoAppointmentStepLayout.class);
            case SELECT_DAY:
                // The day screen saves its 1-based choice under DAY_POSITION. It becomes the time
                // screen's day position, which getBookingStep and the confirmations read again.
                return remember(new SelectSlotStep(SELECT_TIME, (Integer) savedValue(step, result, "DAY_POSITION")));
            case SELECT_TIME:
                // The day comes from the time step itself and the time from that step's saved
                // TIME_POSITION.
                return getBookingStep(((SelectSlotStep) step).getDayPosition(), (Integer) savedValue(step, result, "TIME_POSITION"));
            case HOME_VISIT_ADDRESS: {
                // An address update ends the flow after this screen, with no confirmation.
                if (appointmentType == TeleHealthAppointmentType.UPDATE_HOME_VISIT) {
                    return null;
                }
                HomeVisitEnterAddressStep addressStep = (HomeVisitEnterAddressStep) step;
                HomeVisitConfirmAppointmentStep confirmStep = new HomeVisitConfirmAppointmentStep(HOME_VISIT_CONFIRM);
                confirmStep.setSelectedAppointmentType(appointmentType);
                confirmStep.setSelectedTimeSlot(addressStep.getSelectedTimeSlot());
                confirmStep.setAppointmentId(addressStep.getAppointmentId());
                confirmStep.setVisitType(HOME_VISIT);
                // Copies the address map saved by this screen onto the confirmation.
                confirmStep.setAddress((HashMap<String, String>) savedValue(step, result, "ADDRESS_DETAILS"));
                // The day and time are read back from the SELECT_TIME step kept in the map, so
                // only a booking that passed the time screen reaches here.
                confirmStep.setSelectedDayPosition(((SelectSlotStep) steps.get(SELECT_TIME)).getDayPosition());
                confirmStep.setSelectedTimePosition((Integer) savedValue(steps.get(SELECT_TIME), result, "TIME_POSITION"));
                return remember(confirmStep);
            }
            case CALL_VISIT_NUMBER: {
                // A number update ends the flow after this screen, with no confirmation.
                if (appointmentType == TeleHealthAppointmentType.UPDATE_PHONE_CALL) {
                    return null;
                }
                CallVisitEnterPhoneNumberStep numberStep = (CallVisitEnterPhoneNumberStep) step;
                CallVisitConfirmAppointmentStep confirmStep = new CallVisitConfirmAppointmentStep(CALL_VISIT_CONFIRM);
                confirmStep.setSelectedAppointmentType(appointmentType);
                confirmStep.setSelectedTimeSlot(numberStep.getSelectedTimeSlot());
                confirmStep.setAppointmentId(numberStep.getAppointmentId());
                confirmStep.setVisitType(PHONE_CALL);
                confirmStep.setSelectedDayPosition(((SelectSlotStep) steps.get(SELECT_TIME)).getDayPosition());
                confirmStep.setSelectedTimePosition((Integer) savedValue(steps.get(SELECT_TIME), result, "TIME_POSITION"));
                // The setter is called only when this screen saved a number.
                HashMap<String, String> number = (HashMap<String, String>) savedValue(step, result, "NUMBER");
                if (number != null) {
                    confirmStep.setPhoneNumber(number);
                }
                return remember(confirmStep);
            }
            // These three share the generic done screen; the in-person confirmation leads to its
            // own.
            case CONFIRM:
            case HOME_VISIT_CONFIRM:
            case CALL_VISIT_CONFIRM:
                return getAppointmentDoneStep();
            case IN_PERSON_CONFIRM: {
                InPersonAppointmentDoneStep doneStep = new InPersonAppointmentDoneStep(IN_PERSON_DONE);
                doneStep.setTaskId(getIdentifier());
                return remember(doneStep);
            }
            default:
                return null;
        }
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        switch (step.getIdentifier()) {
            case LOADING:
                // Without several kinds offered, back from loading leaves the task.
                return offersSeveralVisitTypes() ? steps.get(VISIT_SELECTION) : null;
            case SELECT_DAY:
                // Returns the last LoadingStep made, since getStepAfterStep makes a new one each
                // time.
                return steps.get(LOADING);
            case NO_APPOINTMENT:
                // nothing to book: its Done (and back) leave the booking
                return null;
            case SELECT_TIME:
                return steps.get(SELECT_DAY);
            case CONFIRM:
            case IN_PERSON_CONFIRM:
                return steps.get(SELECT_TIME);
            case HOME_VISIT_ADDRESS:
            case CALL_VISIT_NUMBER:
                // In an address or number update these screens come first, so back leaves the
                // task; in a booking, back goes to the time choice.
                return appointmentType == TeleHealthAppointmentType.UPDATE_HOME_VISIT
                        || appointmentType == TeleHealthAppointmentType.UPDATE_PHONE_CALL ? null : steps.get(SELECT_TIME);
            case HOME_VISIT_CONFIRM:
                // Back from a details confirmation returns to the address or number screen kept
                // from the way in.
                return steps.get(HOME_VISIT_ADDRESS);
            case CALL_VISIT_CONFIRM:
                return steps.get(CALL_VISIT_NUMBER);
            default:
                // Visit selection, the done screens, the unscheduled call and the location view
                // have no previous step.
                return null;
        }
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        // Finds only steps this flow has already made.
        return steps.get(identifier);
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Reports 0 and 0 for every step.
        return new TaskProgress(0, 0);
    }

    @Override
    public void validateParameters() {
    }
}
