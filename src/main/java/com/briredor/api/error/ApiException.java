/*
 * Checked exception with no members of its own, so callers must catch or declare it.
 */
package com.briredor.api.error;

public class ApiException extends Exception {
}
