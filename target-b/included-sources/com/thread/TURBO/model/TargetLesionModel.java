package com.thread.TURBO.model;

/**
 * Three public path strings with no accessors; each is null until assigned.
 */
public class TargetLesionModel
{
    public String localPath;
    public String s3Path;
    public String outlinePath;
}
