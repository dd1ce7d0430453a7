package transformer.xsl;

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
import transformer.xsl.instruction.Instruction;
import transformer.xsl.instruction.InstructionFactory;

/**
 * Classe dédiée à l'exécution des instructions menées par les templates
 */
public class RuleBody {
	/**
	 * One XPath object is shared by all calls.
	 */
	public static XPath xpath = XPathFactory.newInstance().newXPath(); 
	public static NamespaceContext namespace = new LocalNamespaceContext("xsl", "http://www.w3.org/1999/XSL/Transform");
	
	/**
	 * Lance les instructions attachées à un template donné
	 * @param list Liste de nœuds
	 * @param context Contexte global de la transformation
	 * @param result Noeud devant accueillir les résultats
	 */
	public static ResultNodeList runRuleBody(NodeList list, Context context, Result result) {
		// Set on every call so the xsl prefix in the expression below resolves to the XSLT
		// namespace.
		xpath.setNamespaceContext(namespace);
		
		ResultNodeList resultList = new ResultNodeList();
		
		/* Copie de nodeList dans le document résultat */
		for (int j = 0; j < list.getLength(); j++) {
			// Instructions run on this deep copy, so the stylesheet DOM is never modified.
			Node importedNode = result.document.importNode(list.item(j), true);
			resultList.add(importedNode);
			
			/* Xpath pour trouver les racines d'instructions */
			try {
				// Only xsl elements with no xsl ancestor are taken, so nested instructions are
				// left to their enclosing instruction.
				NodeList instList = (NodeList) xpath.evaluate(
						"/descendant-or-self::xsl:*[count(ancestor::xsl:*)=0]",
						importedNode, XPathConstants.NODESET);

				for (int i = 0; i < instList.getLength(); i++) {
					Node n = instList.item(i);
					Instruction inst = InstructionFactory.createInstruction(n);
					Debug.println("[Rulebody] Execution d'instruction : " + n,
							2);

					if (inst != null) {
						NodeList resInst = inst.runInstruction(context, result);
						// An instruction inside literal content is replaced in place: its results
						// are inserted before it, in order, and it is then removed. An instruction
						// with no parent is the copied node itself, so that node is dropped from
						// resultList and the results, imported again, are appended instead.
						Node parent = n.getParentNode();

						/*
						 * Rajout des instructions dans le squelette de
						 * l'arbre résultat
						 */
						if (parent != null) {
							Debug.println(
									"[Rulebody] Resultat copié en fils du noeud père "
											+ parent.getNodeName(), 3);
							if(resInst != null) {
								for (int k = 0; k < resInst.getLength(); k++) {
									parent.insertBefore(resInst.item(k), n);
								}
							}
							parent.removeChild(n);
						} else {
							// Supprimer instruction n et l'ajouter eventuellement à resultList
							resultList.remove(importedNode);
							if(resInst != null) {
								for (int k = 0; k < resInst.getLength(); k++) {
									resultList.add(result.document.importNode(resInst.item(k), true));
								}
							}
						}
					}
				}
			} catch (XPathExpressionException e) {
				// XPath errors are printed, and the remaining nodes are still processed.
				e.printStackTrace();
			}
		}
		return resultList;
	}
}
