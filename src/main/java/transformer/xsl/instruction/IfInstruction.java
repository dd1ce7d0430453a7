/*
 * Evaluates the test attribute as a boolean XPath against the context node and, when true, runs
 * the body in the same context.
 */
package transformer.xsl.instruction;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.RuleBody;

public class IfInstruction extends Instruction {

	public IfInstruction(Node node) {
		super(node);
	}

	@Override
	public NodeList runInstruction(Context context, Result result) {
		NamedNodeMap map = node.getAttributes();
		// getAttributes is null for non-element nodes, which are treated like a missing test.
		if (map != null) {
			Node testAttr = map.getNamedItem("test");
			if (testAttr != null) {
				// The false branch and an XPath failure both return this empty list; only a
				// missing test returns null.
				ResultNodeList resultList = new ResultNodeList();
				String condition = testAttr.getNodeValue();
				Debug.println("[If] Execution avec pour condition " + condition, 3);
				XPath path = XPathFactory.newInstance().newXPath();
				try {
					// XPath boolean conversion applies: a node-set test is true when non-empty, so
					// test="@id" checks that the attribute exists.
					if ((Boolean) path.evaluate(condition, context.getContext(), XPathConstants.BOOLEAN)) {
						Debug.println("[If] Condition verifiée pour le noeud contexte " + context.getContext().getNodeName(), 3);
						resultList = RuleBody.runRuleBody(node.getChildNodes(), context, result);
					} else {
						Debug.println("[If] Condition non verifiée pour le noeud contexte " + context.getContext().getNodeName(), 3);
					}
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				return resultList;
			}
		}
		Debug.println("[XSL Error] Instruction xsl sans condition de test !", 0);
		return null;
	}

}
