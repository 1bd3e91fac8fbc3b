package com.thread.TURBO;

import com.thread.TURBO.repositories.FileUploadRepo;
import com.thread.TURBO.repositories.ParticipantStatusRepository;
import com.thread.TURBO.repositories.ScheduleGenerationRepository;
import com.thread.TURBO.repositories.StudyRepo;
import com.thread.TURBO.repositories.TaskResultsRepo;
import com.thread.TURBO.repositories.TaskScheduleRepository;
import com.thread.TURBO.repositories.TeleHealthRepository;

import app.study3.StudyDataProvider;
import app.study3.StudySession;

/**
 * Each repository is built on first access from the client and session passed to init; init must
 * run first or they are created with nulls. Calling init again does not affect repositories that
 * already exist.
 */
public class RepositoryProvider {
    private ParticipantStatusRepository accountRepo;
    private TaskScheduleRepository participantRepo;
    private StudyRepo studyRepo;
    private TaskResultsRepo taskResultsRepo;
    private FileUploadRepo visitRepo;
    private ScheduleGenerationRepository sessionRepo;
    private TeleHealthRepository taskRepo;
    private StudyDataProvider apiClient;
    private StudySession resourceManager;

    /**
     * Package-private, so instances are created only from this package and configured through
     * init.
     */
    RepositoryProvider() {}

    public ParticipantStatusRepository getAccountRepo() {
        if (accountRepo == null)
            accountRepo = new ParticipantStatusRepository(apiClient, resourceManager);
        return accountRepo;
    }

    public ScheduleGenerationRepository getSessionRepo() {
        if (sessionRepo == null)
            sessionRepo = new ScheduleGenerationRepository(apiClient, resourceManager);
        return sessionRepo;
    }

    public FileUploadRepo getVisitRepo() {
        if (visitRepo == null)
            visitRepo = new FileUploadRepo(apiClient, resourceManager);
        return visitRepo;
    }

    public StudyRepo getStudyRepo() {
        if (studyRepo == null)
            studyRepo = new StudyRepo(apiClient, resourceManager);
        return studyRepo;
    }

    public TaskResultsRepo getTaskResultsRepo() {
        if (taskResultsRepo == null)
            taskResultsRepo = new TaskResultsRepo(apiClient, resourceManager);
        return taskResultsRepo;
    }

    public TaskScheduleRepository getParticipantRepo() {
        if (participantRepo == null)
            participantRepo = new TaskScheduleRepository(apiClient, resourceManager);
        return participantRepo;
    }

    public TeleHealthRepository getTaskRepo() {
        if (taskRepo == null)
            taskRepo = new TeleHealthRepository(apiClient, resourceManager);
        return taskRepo;
    }

    /**
     * Only stores the references; no repository is created here.
     */
    void init(final StudyDataProvider apiClient, final StudySession resourceManager) {
        this.apiClient = apiClient;
        this.resourceManager = resourceManager;
    }
}
