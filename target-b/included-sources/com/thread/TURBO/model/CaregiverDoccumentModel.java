package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * Common type of the caregiver signature inputs of a configured document, so the caregiver slots
 * can share one upload list.
 */
public class CaregiverDoccumentModel implements Serializable {
}
