/*
 * Evaluates an XSL value-of element's select expression as an XPath string against the current
 * context node, and returns the text as one text node owned by the result document, or an empty
 * list if the attribute is missing or invalid.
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

public class ValueOfInstruction extends Instruction{
    public ValueOfInstruction(Node node){
        super(node);
    }

    @Override
    public NodeList runInstruction(Context context, Result result){
        NamedNodeMap attr = this.node.getAttributes();

        ResultNodeList ret = new ResultNodeList();
        String text = null;
        // A null attribute map or a missing select attribute is only logged; the caller then gets
        // an empty list.
        if(attr!=null) {
            Node selectNode = attr.getNamedItem("select");
            if(selectNode!=null){
                String val = selectNode.getNodeValue();
                Debug.println("[Value-of] Execution avec select : '" + val + "'", 3);
                XPath xPath = XPathFactory.newInstance().newXPath();
                // Wrapping in string() makes XPath convert any result type, so "a/b" yields the
                // first matching node's text, or "" if nothing matches.
                String xpathExpression = "string(" + val + ")";
                try {
                    text = (String) xPath.evaluate(xpathExpression, context.getContext(), XPathConstants.STRING);
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                    Debug.println("[Value-of] Expression select invalide : '" + val + "'" , 0);
                    // A bad expression adds no text node.
                    return ret;
                }
                // The node is built by the result document so it can be inserted into that tree.
                Node n = result.getDocument().createTextNode(text);
                ret.add(n);
            }else {
                Debug.println("[Value-of] Instruction value-of sans attribut select" , 0);
            }
        }else {
            Debug.println("[Value-of] Instruction value-of sans aucun attribut" , 0);
        }
        return ret;
    }
}
