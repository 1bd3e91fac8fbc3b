package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * Common type of the observer signature inputs of a configured document, so the observer slots
 * can share one upload list.
 */
public class ObserverDoccumentModel implements Serializable {
}
