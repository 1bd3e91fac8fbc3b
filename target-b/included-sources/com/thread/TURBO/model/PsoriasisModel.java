package com.thread.TURBO.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so an instance can only be written out if every PsoriasisImageModel in images can
 * be serialized as well.
 */
public class PsoriasisModel implements Serializable
{
    String bodyPart;
    String estimate;
    String side;
    String id;
    /**
     * Starts as an empty list and stays non-null unless setImages is given null.
     */
    ArrayList<PsoriasisImageModel> images = new ArrayList<>();

    public PsoriasisModel(String bodyPart, String estimate, String side, String id)
    {
        this.bodyPart = bodyPart;
        this.estimate = estimate;
        this.side = side;
        this.id = id;
    }

    public String getBodyPart()
    {
        return bodyPart;
    }

    public String getEstimate()
    {
        return estimate;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Returns the stored list, not a copy, so changes made by callers change this model.
     */
    public ArrayList<PsoriasisImageModel> getImages()
    {
        return images;
    }

    public String getSide()
    {
        return side;
    }

    public void setBodyPart(String bodyPart)
    {
        this.bodyPart = bodyPart;
    }

    public void setEstimate(String estimate)
    {
        this.estimate = estimate;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setImages(ArrayList<PsoriasisImageModel> images)
    {
        this.images = images;
    }

    public void setSide(String side)
    {
        this.side = side;
    }
}
