package com.thread.TURBO.model.validic;

import java.util.ArrayList;

/**
 * The Validic apps the study offers, read from the study configuration.
 */
public class ValidicLocalAppsList extends ArrayList<ValidicLocalApp> {
}
