/*
 * Base for REST results that report a failure either as an exception class name or as invalid
 * fields; callers check hasException and hasInvalidFields.
 */
package com.teltevio.commons.items.rest;

import org.apache.commons.lang3.StringUtils;

public abstract class RestResult
{
    private String exception;
    private InvalidFields invalidFields;

    public String getException()
    {
        return exception;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }

    public void setException(Exception exception)
    {
        // Keeps only the class name, so the message and stack trace are dropped.
        this.exception = exception.getClass().getName();
    }

    public InvalidFields getInvalidFields()
    {
        return invalidFields;
    }

    public void setInvalidFields(InvalidFields invalidFields)
    {
        this.invalidFields = invalidFields;
    }
    
    public boolean hasException()
    {
        // A null, empty or whitespace-only name all count as no exception.
        return StringUtils.isNotBlank(exception);
    }

    public boolean hasInvalidFields()
    {
        return invalidFields != null && invalidFields.hasErrors();
    }
}
