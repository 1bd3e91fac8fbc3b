package org.talberia.backbone.result;

import java.io.Serializable;

/**
 * A data check an answer failed but the participant chose to keep (a SOFT check), sent with the
 * answer: the check's id, its kind and the message shown.
 */
public class Datacheck implements Serializable
{
    public String id;
    public String check;
    public String message;

    public Datacheck(String id, String check, String message)
    {
        this.id = id;
        this.check = check;
        this.message = message;
    }
}
