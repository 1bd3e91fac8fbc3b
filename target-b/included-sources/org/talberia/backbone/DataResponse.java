package org.talberia.backbone;

/**
 * Outcome of a call to the study backend: success flag, message and the optional fields the
 * backend's error bodies carry (read with Gson).
 */
public class DataResponse
{
    private boolean success;
    private String  message;
    private String  message_key;
    private String  errorMessage;
    private String  siteId;
    private String  language;
    private int     statusCode;

    public DataResponse()
    {
    }

    public DataResponse(boolean success, String message)
    {
        this.success = success;
        this.message = message;
    }

    public DataResponse(boolean success, String message, String siteId)
    {
        this(success, message);
        this.siteId = siteId;
    }

    public DataResponse(int statusCode, boolean success, String message)
    {
        this(success, message);
        this.statusCode = statusCode;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getMessage()
    {
        return message;
    }

    public String getMessage_key()
    {
        return message_key;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public String getSiteId()
    {
        return siteId;
    }

    /**
     * The language id the backend asks for (sign-in answered 419).
     */
    public String getLanguage()
    {
        return language;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }
}
