package com.teltevio.commons.items.rest;

import java.util.HashMap;
import java.util.Map;

/**
 * Validation errors returned by the server, keyed by form field name; the values are the messages.
 */
public class InvalidFields
{
    private Map<String, Object> errors = new HashMap<>();

    public Map<String, Object> getErrors()
    {
        return errors;
    }

    public boolean hasErrors()
    {
        return errors != null && !errors.isEmpty();
    }
}
