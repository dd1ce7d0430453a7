/*
 * Evaluates an xsl:choose. The xsl:when children are tested in document order against the context
 * node, and the body of the first true one runs. If none is true, the xsl:otherwise body runs, or
 * an empty list is returned.
 */
package transformer.xsl.instruction;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.LocalNamespaceContext;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.RuleBody;

public class ChooseInstruction extends Instruction {

	public ChooseInstruction(Node node) {
		super(node);
	}

	@Override
	public NodeList runInstruction(Context context, Result result) {
		Debug.println("[Choose] Execution des evaluations", 2);
		
		XPath path = XPathFactory.newInstance().newXPath();
		// Binding the xsl prefix lets the xsl:when and xsl:otherwise paths match child elements in
		// the XSLT namespace; the same binding applies to test expressions.
		NamespaceContext nsContext = new LocalNamespaceContext("xsl", "http://www.w3.org/1999/XSL/Transform");
		path.setNamespaceContext(nsContext);

		try {
			NodeList whenList = (NodeList) path.evaluate("xsl:when", node, XPathConstants.NODESET);
			Debug.println("[Choose] " + whenList.getLength() + " choix possibles", 3);
			for (int pos = 0; pos < whenList.getLength(); pos++) {
				// Pour chaque 'when'
				Node when = whenList.item(pos);
				
				Node testValue = when.getAttributes().getNamedItem("test");
				// A when without test is only logged and skipped; it never counts as true.
				if (testValue != null) {
					String evaluation = testValue.getNodeValue();
					if ((Boolean) path.evaluate(evaluation, context.getContext(), XPathConstants.BOOLEAN)) {
						Debug.println("[Choose] Evaluation de '" + evaluation + "' vraie", 3);
						// Returning here stops at the first true test, so later whens are never
						// evaluated even if they would also hold.
						return RuleBody.runRuleBody(whenList.item(pos).getChildNodes(), context, result);
					}
				} else {
					Debug.println("[Choose] Instruction when sans clause test !", 0);
				}
			}
			Node otherwise = (Node) path.evaluate("xsl:otherwise", node, XPathConstants.NODE);
			if (otherwise != null) {
				Debug.println("[Choose] Evaluation par défaut appliquée", 3);
				return RuleBody.runRuleBody(otherwise.getChildNodes(), context, result);
			}
			return new ResultNodeList(); // Aucune évaluation n'est vraie, donc nous ne renvoyons rien.
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		// Reached only when an XPath expression fails, so null signals an error while an empty
		// list means no branch applied.
		return null;
	}

}
