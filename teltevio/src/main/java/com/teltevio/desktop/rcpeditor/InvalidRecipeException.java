/*
 * Checked exception thrown by EditedRecipeModel.toRecipe that lists each required field that
 * failed, so callers can flag the title, the folder or both.
 */
package com.teltevio.desktop.rcpeditor;

import java.util.List;

public class InvalidRecipeException extends Exception {

  private final List<InvalidField> _invalidFields;

  public enum InvalidField {
    TITLE, FOLDER
  }

  public InvalidRecipeException(List<InvalidField> invalidFields) {
    _invalidFields = invalidFields;
  }

  public List<InvalidField> getInvalidFields() {
    return _invalidFields;
  }

  public boolean isInvalid(InvalidRecipeException.InvalidField field) {
    // Lets the editor check one field at a time against the reported list.
    return _invalidFields.contains(field);
  }
}
