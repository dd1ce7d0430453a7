/*
 * Checked exception carrying no message or state of its own.
 */
package transformer.exception;

public class BadXSLFunction extends Exception {

}
