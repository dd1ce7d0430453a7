/*
 * Checked exception thrown when instruction factory initialization reports failure.
 */
package transformer.exception;

public class InstructionFactoryException extends Exception {

}
