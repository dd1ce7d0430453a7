/*
 * Base for every XSL instruction: holds the stylesheet node and turns it, for a context node, into
 * result nodes.
 */
package transformer.xsl.instruction;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.xsl.Context;
import transformer.xsl.Result;

public abstract class Instruction {
	protected Node node;

	public Instruction(Node node) {
		this.node = node;
	}
	
	public abstract NodeList runInstruction(Context context, Result result);
}
