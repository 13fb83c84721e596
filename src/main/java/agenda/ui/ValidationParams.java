/*
 * A plain holder for two strings, read and written directly within the package.
 */
package agenda.ui;

/**
 * What AccreditationLinkDialog validates: the user's email and locator code.
 */
class ValidationParams {
    String email;
    String rentadorCode;
}
